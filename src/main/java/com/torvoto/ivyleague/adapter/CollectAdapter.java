/*
 * Binds each VideoModel in a recycler list to the item_collect layout, showing its title and
 * fav_time and loading its cover_url image with Glide.
 */
package com.torvoto.ivyleague.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.ixdatia.datasdk.model.VideoModel;

public class CollectAdapter extends CommonRecyclerViewAdapter<VideoModel> {
    public CollectAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder commonRecyclerViewHolder, VideoModel videoModel, int position) {
        commonRecyclerViewHolder.getHolder().setText(R.id.tv_title,videoModel.title);
        commonRecyclerViewHolder.getHolder().setText(R.id.tv_time,videoModel.fav_time);
        showImage(commonRecyclerViewHolder, R.id.iv_image, videoModel.cover_url);
    }

    public void showImage(CommonRecyclerViewHolder commonRecyclerViewHolder, int viewId, String url) {
        ImageView imageView = (ImageView)commonRecyclerViewHolder.getHolder().getView(viewId);
        // Glide is given the application context rather than the adapter's context, so the image
        // request follows the application's lifecycle and not that of any activity.
        Glide.with(GlobalApplication.getAppContext())
                .load(url)
                .into(imageView);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_collect;
    }

}
