package com.owen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for owen's CommonRecyclerViewAdapter (com.owen:tv-recyclerview): an adapter over a
 * list of T; subclasses name the item layout and bind one item into its holder. setDatas keeps
 * the caller's list object, so later appends show in it too.
 */
public abstract class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;

    public CommonRecyclerViewAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public CommonRecyclerViewAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void onBindItemHolder(CommonRecyclerViewHolder helper, T item, int position);

    public void setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void appendDatas(List<T> datas) {
        int start = mDatas.size();
        mDatas.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonRecyclerViewHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(CommonRecyclerViewHolder holder, int position) {
        onBindItemHolder(holder, mDatas.get(position), position);
    }
}
