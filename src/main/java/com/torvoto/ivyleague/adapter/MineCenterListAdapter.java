/*
 * Fills a fixed menu of buttons on a personal-centre screen, using the item_mine_button layout.
 * The label, icon and click target of each row come only from its position, and the TabModel item
 * is not read. Clicking a row calls jump2Activity on the hosting BaseActivity to open the orders,
 * collection or history screen.
 */
package com.torvoto.ivyleague.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvoto.ivyleague.CollectActivity;
import com.torvoto.ivyleague.HistoryActivity;
import com.torvoto.ivyleague.MyOrderActivity;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.ixdatia.datasdk.model.TabModel;

public class MineCenterListAdapter extends CommonRecyclerViewAdapter<TabModel> {
    /**
     * The adapter keeps the BaseActivity passed to the constructor so that click handlers can call
     * jump2Activity on it.
     */
    BaseActivity mActivity;

    public MineCenterListAdapter(BaseActivity context) {
        super(context);
        this.mActivity = context;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder commonRecyclerViewHolder, TabModel tabModel, int position) {
        // Position 0 opens MyOrderActivity and position 1 opens CollectActivity. Every position
        // from 2 upward falls into the last branch and opens HistoryActivity, so a list longer
        // than three items repeats the history button.
        if (position == 0) {
            commonRecyclerViewHolder.getHolder().setText(R.id.tv_mine_button, "我的订购");
            showImage(commonRecyclerViewHolder, R.id.iv_mine_button, R.drawable.icon_mine_buy);
            // A new listener is set on every bind, replacing whatever listener a recycled row view
            // had, so each click follows the row's current position.
            commonRecyclerViewHolder.getHolder().getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.jump2Activity(MyOrderActivity.class);
                }
            });
        } else if (position == 1) {
            commonRecyclerViewHolder.getHolder().setText(R.id.tv_mine_button, "我的收藏");
            showImage(commonRecyclerViewHolder, R.id.iv_mine_button, R.drawable.icon_my_collect);
            commonRecyclerViewHolder.getHolder().getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.jump2Activity(CollectActivity.class);
                }
            });
        } else {
            commonRecyclerViewHolder.getHolder().setText(R.id.tv_mine_button, "播放历史");
            showImage(commonRecyclerViewHolder, R.id.iv_mine_button, R.drawable.icon_mine_history);
            commonRecyclerViewHolder.getHolder().getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.jump2Activity(HistoryActivity.class);
                }
            });
        }

    }

    /**
     * Glide is given a drawable resource id here rather than a URL, and loads the local icon into
     * the ImageView.
     */
    private void showImage(CommonRecyclerViewHolder commonRecyclerViewHolder, int viewId, int resource) {
        ImageView imageView = (ImageView) commonRecyclerViewHolder.getHolder().getView(viewId);
        Glide.with(GlobalApplication.getAppContext()).load(resource).into(imageView);
    }

    /**
     * This helper makes the TextView visible before setting its text, so it also shows a view that
     * an earlier bind had hidden.
     */
    private void setText(CommonRecyclerViewHolder commonRecyclerViewHolder, int viewId, String text) {
        TextView tv = ((TextView) commonRecyclerViewHolder.getHolder().getView(viewId));
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_mine_button;
    }
}
