/*
 * Connects AlbumListFragment's list field to the view with id rv_tab_list in the source view, and
 * clears that field again on unbind.
 */
package com.torvoto.ivyleague.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvoto.ivyleague.R;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

public class AlbumListFragment_ViewBinding implements Unbinder {
  private AlbumListFragment target;

  public AlbumListFragment_ViewBinding(AlbumListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_tab_list, "field 'mRecyclerView'", TvRecyclerView.class);
  }

  @Override
  public void unbind() {
    AlbumListFragment target = this.target;
    // target is set to null on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
