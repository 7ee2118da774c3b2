/*
 * Binds VideoModel items for one week to the item_cycle layout. Each row shows a title and a
 * center-cropped cover. It also gets a lock-state icon and a corner badge. The first item of week
 * 1 is always shown as unlocked with the fixed "免费" badge. Every other item takes its icon from
 * is_order and its badge text from corner.
 */
package com.torvoto.ivyleague.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.ixdatia.datasdk.model.VideoModel;

public class CycleListAdapter extends CommonRecyclerViewAdapter<VideoModel> {
    /**
     * This is the week number given at construction. Only the value 1 turns on the special
     * handling of the first row.
     */
    private int weeknum;

    public CycleListAdapter(Context context, int weeknum) {
        super(context);
        this.weeknum = weeknum;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder commonRecyclerViewHolder, VideoModel videoModel, int position) {
        commonRecyclerViewHolder.getHolder().setText(R.id.tv_ready_subtitle, videoModel.title);
        showImage(commonRecyclerViewHolder, R.id.iv_ready_pic, videoModel.cover_url);
        // Position 0 of week 1 always gets the unlocked icon. For any other row, is_order == 0
        // shows the unlocked icon and any other value shows the locked one. A row in week 2 at
        // position 0 with is_order 1 is therefore shown locked.
        if (position == 0 && weeknum == 1) {
            commonRecyclerViewHolder.getHolder().setImageResource(R.id.iv_jiesuo, R.drawable.icon_cycle_jiesuo);
        } else {
            if (videoModel.is_order == 0) {
                commonRecyclerViewHolder.getHolder().setImageResource(R.id.iv_jiesuo, R.drawable.icon_cycle_jiesuo);
            } else {
                commonRecyclerViewHolder.getHolder().setImageResource(R.id.iv_jiesuo, R.drawable.icon_cycle_weijiesuo);
            }
        }
        TextView textView = commonRecyclerViewHolder.getHolder().getConvertView().findViewById(R.id.tv_ready_red);
        // Apart from the first row of week 1, the badge is set to corner and made visible in both
        // branches. This holds whether corner is empty, "收费" or any other text.
        if (position == 0&&weeknum == 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("免费");
        } else {
            if (!TextUtils.isEmpty(videoModel.corner)&&!"收费".equals(videoModel.corner)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(videoModel.corner);
            } else {
                textView.setText(videoModel.corner);
                textView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void showImage(CommonRecyclerViewHolder commonRecyclerViewHolder, int viewId, String url) {
        ImageView imageView = (ImageView) commonRecyclerViewHolder.getHolder().getView(viewId);
        // centerCrop scales the cover to fill the ImageView and trims the overflow.
        Glide.with(GlobalApplication.getAppContext()).load(url).apply(new RequestOptions().centerCrop()).into(imageView);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_cycle;
    }
}
