package com.owen.tvrecyclerview.widget;

import android.view.View;

/**
 * Stands in for owen's SimpleOnItemListener (com.owen:tv-recyclerview): an OnItemListener whose
 * callbacks do nothing, so callers override only what they need.
 */
public class SimpleOnItemListener implements TvRecyclerView.OnItemListener {

    @Override
    public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
    }

    @Override
    public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
    }

    @Override
    public void onItemClick(TvRecyclerView parent, View itemView, int position) {
    }
}
