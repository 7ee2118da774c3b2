/*
 * Shows one tab's items as a paged list on a TV-style TvRecyclerView and opens a screen chosen by
 * each item's type when it is clicked. newInstance puts the tab into the arguments, and
 * onViewCreated reads it back, builds the focus border, attaches the listeners, sets up the
 * adapter and requests the first page. Each later load-more event calls getTabList again for the
 * next page until the list reports no more data. The back key scrolls a list that has moved far
 * down back to the top.
 */
package com.torvoto.ivyleague.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.torvoto.ivyleague.CycleCoursesActivity;
import com.torvoto.ivyleague.PlayerActivity;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.ReadyPlayActivity;
import com.torvoto.ivyleague.adapter.TabListAdapter;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.HomeModel;
import com.ixdatia.datasdk.model.TabModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumListFragment extends BaseFragment {
    @BindView(R.id.rv_tab_list)
    TvRecyclerView mRecyclerView;

    private TabListAdapter mAdapter;
    private HomeModel.TabBean mTabBean;

    private ArrayList<TabModel> mTabModels = new ArrayList<>();

    private int mPage = 1;

    public static AlbumListFragment newInstance(HomeModel.TabBean pTabsBean) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tagsBean", pTabsBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The border is built on the fragment's root view, and the focus listener set up below
        // shows or hides it.
        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.green_bright))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 3f)
                .shadowColor(getResources().getColor(R.color.actionbar_color))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 22f)
                .build((ViewGroup) view);
        // Listeners are attached before the first request, so load-more and selection callbacks
        // are in place when the first page arrives.
        setListener();

        mRecyclerView.setSpacingWithMargins(10, 10);
        // mTabBean must be set before getTabList runs, because the request sends its id.
        mTabBean = (HomeModel.TabBean) getArguments().get("tagsBean");
        mAdapter = new TabListAdapter(getContext());
        mAdapter.setDatas(mTabModels);
        mRecyclerView.setAdapter(mAdapter);
        // Load-more is asked to fire five items before the end of the list, so the next page is
        // fetched before the user reaches the last item.
        mRecyclerView.setLoadMoreBeforehandCount(5);

        getTabList();
    }

    /**
     * The target screen depends on resType and week_num: a course with week_num 0 opens
     * ReadyPlayActivity and any other course opens CycleCoursesActivity. An album opens
     * ReadyPlayActivity, and every other type opens PlayerActivity. For example, ("course", 12, 3,
     * 2) opens CycleCoursesActivity.
     */
    private void jumpToActivity(String resType, int rid, int child_id, int week_num) {
        Intent intent;
        switch (resType) {
            case "course":
                if (week_num == 0) {
                    intent = new Intent(getActivity(), ReadyPlayActivity.class);
                } else {
                    intent = new Intent(getActivity(), CycleCoursesActivity.class);
                }
                break;
            case "album":
                intent = new Intent(getActivity(), ReadyPlayActivity.class);
                break;
            default:
                intent =  new Intent(getActivity(), PlayerActivity.class);
                break;
        }

        // Only rid, child_id and week_num are filled in; the receiving screen gets them under the
        // "datas" extra.
        VideoModel videoModel = new VideoModel();
        videoModel.rid = rid;
        videoModel.child_id = child_id;
        videoModel.week_num = week_num;
        intent.putExtra("datas", videoModel);
        jump2Activity(intent);
    }

    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // A radius of 50 is converted to local pixels so the rounded focus border scales
                // with the screen.
                float roundRadius = DisplayAdaptive.getInstance().toLocalPx(50);
                onMoveFocusBorder(itemView, 1, roundRadius);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                jumpToActivity(mTabModels.get(position).res_type,
                        mTabModels.get(position).rid,
                        mTabModels.get(position).child_id,
                        mTabModels.get(position).week_num);
            }
        });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mFocusBorder != null) mFocusBorder.setVisible(hasFocus);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No request is sent once the list reports that it has no more data, so pages past
                // the end are not requested again.
                if (!mRecyclerView.hasMoreData()) {
                    return;
                }
                getTabList();
            }
        });
    }

    /**
     * Failure ends the loading state and leaves mPage unchanged, so the next load-more asks for the
     * same page again. Success always advances the page, even when it comes back empty.
     */
    private void getTabList() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("tab", mTabBean.getId());
        // The first call sends page 1, and each success then moves to the next page.
        map.put("page", mPage);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getTabList(map), new RxCallback<ArrayList<TabModel>>() {
            @Override
            public void onSuccess(ArrayList<TabModel> responseModels, CallbackListener.EntityBody bodyEntity) {
                mRecyclerView.finishLoadMore();
                mPage ++;
                // A null or empty page marks the end of the list. For example, an empty page 3
                // leaves mPage at 4 and shows the no-more state.
                if (responseModels == null || responseModels.isEmpty()) {
                    //更新UI， 没有更多数据
                    mRecyclerView.finishLoadMoreWithNoMore();
                    return;
                } else {
                    mAdapter.appendDatas(responseModels);
                    // A non-empty page keeps load-more enabled, so the next page is tried even if
                    // this one was short.
                    mRecyclerView.setHasMoreData(true);
                }
            }

            @Override
            public void onFailure(String error, int errorCode) {
                mRecyclerView.finishLoadMore();
                showToast(error);
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed only when it scrolls; any selection at index 5 or
                // beyond jumps to the top. At index 3 it returns false, so the caller handles back
                // as usual.
                if(isNeedScrollTop() && mRecyclerView.getSelectedPosition() > 4){
                    mRecyclerView.scrollToPositionWithOffset(0, 0, true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean isNeedScrollTop() {
        return true;
    }
}
