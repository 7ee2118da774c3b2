package com.owen.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for owen's CommonRecyclerViewHolder (com.owen:tv-recyclerview): the holder of one item
 * view; getHolder() gives the helper that finds (and caches) the item's child views and sets them.
 */
public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public CommonRecyclerViewHolder getHolder() {
        return this;
    }

    public View getConvertView() {
        return itemView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }
}
