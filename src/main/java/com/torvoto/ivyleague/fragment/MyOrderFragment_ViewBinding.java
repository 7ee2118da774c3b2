package com.torvoto.ivyleague.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvoto.ivyleague.R;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

/**
 * Binds MyOrderFragment's list and empty-text views from the inflated layout.
 * findRequiredViewAsType throws if an id is missing or has another type.
 */
public class MyOrderFragment_ViewBinding implements Unbinder {
  private MyOrderFragment target;

  public MyOrderFragment_ViewBinding(MyOrderFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_collect_list, "field 'mRecyclerView'", TvRecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    MyOrderFragment target = this.target;
    // Bindings can be cleared only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvEmpty = null;
  }
}
