/*
 * Binds VideoModel items to the item_ready layout with a title, a center-cropped cover and one of
 * two mutually exclusive labels. The first row always shows the red "免费" badge. Other rows show
 * the corner text as a badge, or show the model's position value when there is no usable corner.
 * Each branch sets the visibility of both labels, so a recycled row never keeps the previous row's
 * label.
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

public class ReadyListAdapter extends CommonRecyclerViewAdapter<VideoModel> {
    public ReadyListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder commonRecyclerViewHolder, VideoModel videoModel, int position) {
        commonRecyclerViewHolder.getHolder().setText(R.id.tv_ready_subtitle, videoModel.title);
        TextView textView = commonRecyclerViewHolder.getHolder().getConvertView().findViewById(R.id.tv_ready_red);
        TextView textViewPosition = commonRecyclerViewHolder.getHolder().getConvertView().findViewById(R.id.tv_ready_position);
        // Position 0 ignores corner entirely and always gets the fixed badge, with the position
        // label hidden.
        if (position == 0) {
            textView.setVisibility(View.VISIBLE);
            textViewPosition.setVisibility(View.GONE);
            textView.setText("免费");
        } else {
            // A corner that is non-empty and not exactly "收费" is shown as the badge. An empty or
            // null corner, or one equal to "收费", hides the badge and shows videoModel.position
            // instead.
            if (!TextUtils.isEmpty(videoModel.corner)&&!"收费".equals(videoModel.corner)) {
                textView.setVisibility(View.VISIBLE);
                textViewPosition.setVisibility(View.GONE);
                textView.setText(videoModel.corner);
            } else {
                textView.setVisibility(View.GONE);
                textViewPosition.setVisibility(View.VISIBLE);
                commonRecyclerViewHolder.getHolder().setText(R.id.tv_ready_position, videoModel.position);
            }
        }
        // The cover is loaded last, after the labels are set. The load does not depend on which
        // label branch was taken.
        showImage(commonRecyclerViewHolder, R.id.iv_ready_pic, videoModel.cover_url);

    }

    public void showImage(CommonRecyclerViewHolder commonRecyclerViewHolder, int viewId, String url) {
        ImageView imageView = (ImageView) commonRecyclerViewHolder.getHolder().getView(viewId);
        Glide.with(GlobalApplication.getAppContext()).load(url).apply(new RequestOptions().centerCrop()).into(imageView);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_ready;
    }
}
