/*
 * Binds MineCenterActivity's six views by id, either from the decor view or from a given root, and
 * clears them in unbind, which may be called only once. No listeners are attached here, so unbind
 * only nulls fields.
 */
package com.torvoto.ivyleague;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

public class MineCenterActivity_ViewBinding implements Unbinder {
  private MineCenterActivity target;

  public MineCenterActivity_ViewBinding(MineCenterActivity target) {
    // Uses the window's decor view as the search root, so setContentView must have run before this
    // binding is created.
    this(target, target.getWindow().getDecorView());
  }

  public MineCenterActivity_ViewBinding(MineCenterActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or the view has a
    // different type; the quoted field name appears in that error.
    target.ivMineBg = Utils.findRequiredViewAsType(source, R.id.iv_mine_bg, "field 'ivMineBg'", ImageView.class);
    target.ivMineAvatar = Utils.findRequiredViewAsType(source, R.id.iv_mine_avatar, "field 'ivMineAvatar'", ImageView.class);
    target.ivMineVip = Utils.findRequiredViewAsType(source, R.id.iv_mine_vip, "field 'ivMineVip'", ImageView.class);
    target.tv_mine_name = Utils.findRequiredViewAsType(source, R.id.tv_mine_name, "field 'tv_mine_name'", TextView.class);
    target.iv_mine_logout = Utils.findRequiredViewAsType(source, R.id.iv_mine_logout, "field 'iv_mine_logout'", ImageView.class);
    target.rvMineCenter = Utils.findRequiredViewAsType(source, R.id.rv_mine_center, "field 'rvMineCenter'", TvRecyclerView.class);
  }

  @Override
  public void unbind() {
    MineCenterActivity target = this.target;
    // Once target is null, a repeated call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMineBg = null;
    target.ivMineAvatar = null;
    target.ivMineVip = null;
    target.tv_mine_name = null;
    target.iv_mine_logout = null;
    target.rvMineCenter = null;
  }
}
