/*
 * Butter Knife binding for NewMineFragment. The constructor fills four of the fragment's view
 * fields from the inflated source view, and unbind() clears them again so the fragment no longer
 * holds its views. unbind() may run only once, after construction.
 */
package com.torvoto.ivyleague.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvoto.ivyleague.R;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

/**
 * Binds NewMineFragment's VIP list, its texts and the service QR image from the inflated layout.
 * findRequiredViewAsType throws if an id is missing or has another type.
 */
public class NewMineFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; set to null by unbind(), which makes any later call detectable.
   */
  private NewMineFragment target;

  public NewMineFragment_ViewBinding(NewMineFragment target, View source) {
    this.target = target;

    // Each lookup searches source by id; the quoted string names the field in the exception
    // message.
    target.tvGetVip = Utils.findRequiredViewAsType(source, R.id.tvGetVip, "field 'tvGetVip'", TextView.class);
    target.mListVipView = Utils.findRequiredViewAsType(source, R.id.list_vip, "field 'mListVipView'", TvRecyclerView.class);
    target.tv_vip_nums = Utils.findRequiredViewAsType(source, R.id.tv_vip_nums, "field 'tv_vip_nums'", TextView.class);
    target.iv_mine_ewm = Utils.findRequiredViewAsType(source, R.id.iv_mine_ewm, "field 'iv_mine_ewm'", ImageView.class);
  }

  @Override
  public void unbind() {
    NewMineFragment target = this.target;
    // A second unbind() finds target already null and throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGetVip = null;
    target.mListVipView = null;
    target.tv_vip_nums = null;
    target.iv_mine_ewm = null;
  }
}
