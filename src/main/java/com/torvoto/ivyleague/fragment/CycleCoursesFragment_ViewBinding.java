/*
 * Binds CycleCoursesFragment's rvRycleList to the view with id rv_collect_list's counterpart
 * rv_rycle_list, and clears it on unbind. A second unbind throws IllegalStateException because
 * target is already null.
 */
package com.torvoto.ivyleague.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvoto.ivyleague.R;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

public class CycleCoursesFragment_ViewBinding implements Unbinder {
  private CycleCoursesFragment target;

  public CycleCoursesFragment_ViewBinding(CycleCoursesFragment target, View source) {
    this.target = target;

    target.rvRycleList = Utils.findRequiredViewAsType(source, R.id.rv_rycle_list, "field 'rvRycleList'", TvRecyclerView.class);
  }

  @Override
  public void unbind() {
    CycleCoursesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvRycleList = null;
  }
}
