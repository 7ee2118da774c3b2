/*
 * Binds TabModel entries to the item_tab_list layout with a title, a cover image and three
 * optional text lines: episode count, price or access tag, and content. Optional lines are set to
 * GONE when their data is empty. The setText helper makes a line VISIBLE again whenever it is
 * filled, so recycled rows show the correct lines.
 */
package com.torvoto.ivyleague.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.ixdatia.datasdk.model.TabModel;

public class TabListAdapter extends CommonRecyclerViewAdapter<TabModel> {
    public TabListAdapter(Context context ) {
        super(context);
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder commonRecyclerViewHolder, TabModel tabModel, int position) {
        commonRecyclerViewHolder.getHolder().setText(R.id.iv_tab_title, tabModel.title);
        showImage(commonRecyclerViewHolder, R.id.iv_tab_pic, tabModel.cover_url);
        // A num of "12" shows "12集". A num that is empty, null or "0" hides the subtitle.
        if (!TextUtils.isEmpty(tabModel.num)&&!"0".equals(tabModel.num)) {
            setText(commonRecyclerViewHolder, R.id.tv_tab_subtitle, tabModel.num + "集");
        } else {
                commonRecyclerViewHolder.getHolder().getView(R.id.tv_tab_subtitle).setVisibility(View.GONE);
        }
        // A price of "30" shows "价格:30元". When price is empty or "0", access_type decides the
        // text: a case-insensitive "vip" shows "VIP", and anything else shows "免费". In that case
        // access_type must be non-null, because toLowerCase is called on it.
        if (!TextUtils.isEmpty(tabModel.price)&&!"0".equals(tabModel.price)) {
            setText(commonRecyclerViewHolder, R.id.tv_tab_price, "价格:" + tabModel.price+"元");
        } else {
            if ("vip".equals(tabModel.access_type.toLowerCase())) {
                setText(commonRecyclerViewHolder, R.id.tv_tab_price, "VIP");
            } else {
                setText(commonRecyclerViewHolder, R.id.tv_tab_price, "免费");
            }

        }
        // The content line is shown only when content is non-empty; otherwise it is hidden.
        if (!TextUtils.isEmpty(tabModel.content)) {
            setText(commonRecyclerViewHolder, R.id.tv_tab_vip, tabModel.content);
        } else {
            commonRecyclerViewHolder.getHolder().getView(R.id.tv_tab_vip).setVisibility(View.GONE);
        }
    }

    private void showImage(CommonRecyclerViewHolder commonRecyclerViewHolder, int viewId, String url) {
        ImageView imageView = (ImageView) commonRecyclerViewHolder.getHolder().getView(viewId);
        Glide.with(GlobalApplication.getAppContext()).load(url).into(imageView);
    }
    /**
     * The TextView is made visible before its text is set, because an earlier bind of this
     * recycled view may have set it to GONE.
     */
    private void setText(CommonRecyclerViewHolder commonRecyclerViewHolder, int viewId, String text) {
        TextView tv = ((TextView) commonRecyclerViewHolder.getHolder().getView(viewId));
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
    }
    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_tab_list;
    }
}
