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
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of the series the user has bought, in CollectFragment's layout. An empty first page
 * shows tvEmpty in place of the list; clicking a series opens ReadyPlayActivity.
 */
public class MyOrderFragment extends BaseFragment {
    @BindView(R.id.rv_collect_list)
    TvRecyclerView mRecyclerView;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    private CommonRecyclerViewAdapter mAdapter;
    /**
     * Page of the next request; it rises after every successful response.
     */
    private int mPage = 1;
    private ArrayList<VideoModel> videoModels = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect;
    }

    @Override
    public boolean isNeedScrollTop() {
        return false;
    }

    public static MyOrderFragment newInstance() {
        return new MyOrderFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener();
        mRecyclerView.setSpacingWithMargins(40, 40);
        mAdapter = new CollectAdapter(getContext());
        mAdapter.setDatas(videoModels);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreBeforehandCount(8);
        getOrderList();
    }

    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1.1f, DisplayAdaptive.getInstance().toLocalPx(50));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // 跳转播放界面
                Intent intent = new Intent(getActivity(), ReadyPlayActivity.class);
                intent.putExtra("datas", videoModels.get(position));
                jump2Activity(intent);
            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mFocusBorder != null) {
                    mFocusBorder.setVisible(hasFocus);
                }
            }
        });
        mRecyclerView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!mRecyclerView.hasMoreData()) {
                    return;
                }
                getOrderList();
            }
        });
    }

    /**
     * Requests page mPage of the current user's orders and appends the results.
     */
    private void getOrderList() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("page", mPage);
        map.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getMyOrderList(map), new RxCallback<ArrayList<VideoModel>>() {
            @Override
            public void onSuccess(ArrayList<VideoModel> list, CallbackListener.EntityBody body) {
                mRecyclerView.finishLoadMore();
                if (list != null && !list.isEmpty()) {
                    mAdapter.appendDatas(list);
                    mRecyclerView.setHasMoreData(true);
                } else {
                    mRecyclerView.setHasMoreData(false);
                    mRecyclerView.finishLoadMoreWithNoMore();
                    if (mPage == 1) {
                        tvEmpty.setText("暂无购买记录");
                        tvEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                }
                mPage++;
            }

            @Override
            public void onFailure(String message, int errorCode) {
                showToast(message);
            }
        });
    }
}
