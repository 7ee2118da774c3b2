/*
 * Shows the collected videos of the current UserInfo id as a paged, focusable TV list, and opens
 * ReadyPlayActivity for a clicked video. onViewCreated wires the listeners, attaches a
 * CollectAdapter over videoModels and requests page 1. Later pages are requested from the
 * load-more listener while the list still reports more data. Each request goes through requestPage
 * with the page and uid parameters, and mPage moves on after every successful response. An empty
 * response stops further loading, and on the first page it swaps the list for the empty-text view.
 */
package com.torvoto.ivyleague.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.ReadyPlayActivity;
import com.torvoto.ivyleague.adapter.CollectAdapter;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectFragment extends BaseFragment {
    @BindView(R.id.rv_collect_list)
    TvRecyclerView mRecyclerView;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    private CommonRecyclerViewAdapter mAdapter;
    /**
     * Next page to request, starting at 1. It is raised after each successful response and left
     * unchanged on failure, so the next load-more asks for the same page again.
     */
    private           int         mPage        = 1;
    /**
     * This list is given to the adapter in onViewCreated, and item clicks read from it by
     * position.
     */
    private           ArrayList<VideoModel> videoModels      = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect;
    }

    @Override
    public boolean isNeedScrollTop() {
        return false;
    }


    public static CollectFragment newInstance() {
        return new CollectFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener();
        mRecyclerView.setSpacingWithMargins(40, 40);
        mAdapter = new CollectAdapter(getContext());
        mAdapter.setDatas(videoModels);
        mRecyclerView.setAdapter(mAdapter);
        // Lets load-more fire 8 items before the end of the list, so the next page can arrive
        // before focus reaches the last row.
        mRecyclerView.setLoadMoreBeforehandCount(8);
        // Requests page 1, since mPage still holds its starting value here.
        getCollectList();
    }


    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The 50-unit radius is scaled to the screen by DisplayAdaptive before the focus
                // border, enlarged 1.1 times, moves onto the selected item.
                float roundRadius = DisplayAdaptive.getInstance().toLocalPx(50);
                onMoveFocusBorder(itemView, 1.1f, roundRadius);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // 跳转播放界面
                Intent intent = new Intent(getActivity(), ReadyPlayActivity.class);
                // position indexes videoModels, the list handed to the adapter, and the model
                // reaches ReadyPlayActivity under the key datas.
                intent.putExtra("datas", videoModels.get(position));
                jump2Activity(intent);
            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The border shows only while the list holds focus, and mFocusBorder may be null,
                // so it is checked first.
                if (mFocusBorder != null) {
                    mFocusBorder.setVisible(hasFocus);
                }
            }
        });

        mRecyclerView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // hasMoreData turns false after an empty page, and from then on no more requests
                // are made.
                if (!mRecyclerView.hasMoreData()) {
                    return;
                }
                getCollectList();
            }
        });
    }

    /**
     * The request for one page of the list; MyOrderFragment lists the orders instead.
     */
    protected Observable<BaseModel<ArrayList<VideoModel>>> requestPage(HashMap<String, Object> map) {
        return RxHelper.apiService().getCollectList(map);
    }

    /**
     * Builds the page and uid parameters, sends them through requestPage and feeds the result into
     * the list.
     */
    private void getCollectList() {

        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("page", mPage);
        map.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, requestPage(map), new RxCallback<ArrayList<VideoModel> >() {
            @Override
            public void onSuccess(ArrayList<VideoModel>  videoModel, CallbackListener.EntityBody body) {
                // Ends the loading state on both paths, so the list can fire load-more again.
                mRecyclerView.finishLoadMore();
                if (videoModel != null && !videoModel.isEmpty()) {
                    mAdapter.appendDatas(videoModel);
                    mRecyclerView.setHasMoreData(true);
                } else {
                    mRecyclerView.setHasMoreData(false);
                    mRecyclerView.finishLoadMoreWithNoMore();
                    // Only an empty first page switches to the empty text. An empty later page
                    // just ends loading and keeps the items already shown.
                    if(mPage == 1){
                        tvEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                }
                // This runs for empty pages too. For example, page 1 with items leaves mPage at 2,
                // and an empty page 2 moves it to 3 while hasMoreData is already false.
                mPage++;

            }

            @Override
            public void onFailure(String message, int errorCode) {
                // Ending the load here without touching mPage lets a later load-more retry the
                // same page.
                mRecyclerView.finishLoadMore();
                showToast(message);
            }
        });
    }

}
