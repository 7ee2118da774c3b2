/*
 * Binds HomeFragment's mRecyclerView to the view with id rv_home_list, and clears it on unbind. A
 * second unbind throws IllegalStateException because target is already null.
 */
package com.torvoto.ivyleague.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvoto.ivyleague.R;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_home_list, "field 'mRecyclerView'", TvRecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
