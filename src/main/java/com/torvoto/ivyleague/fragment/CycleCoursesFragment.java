/*
 * Lists the videos returned for a given rid and week in one request, and opens PlayerActivity for
 * a clicked video with rid copied into it. The constructor stores week_num and rid in the
 * arguments. onViewCreated reads them back, builds a CycleListAdapter for the week, calls
 * getChildMore, and sets an item listener that draws a white border on the selected item.
 * setNewIdexSelect and setOldIdexSelect move the selection to the first or last item once the view
 * exists and holds items.
 */
package com.torvoto.ivyleague.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.torvoto.ivyleague.PlayerActivity;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.adapter.CycleListAdapter;
import com.torvoto.ivyleague.base.BaseFragment;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.ReadyVideoModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.HashMap;

public class CycleCoursesFragment extends BaseFragment {
    @BindView(R.id.rv_rycle_list)
    TvRecyclerView rvRycleList;
    private int mPage = 1;
    private int mCurrentPage = 1;
    private int mPageSize = 50;
    private int mDataPage;
    private int mTotalPage = -1;
    private CommonRecyclerViewAdapter mAdapter;
    Integer week_num;
    private Integer rid;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cycle_courses;
    }

    @Override
    public boolean isNeedScrollTop() {
        return false;
    }

    /**
     * week_num and rid come through this constructor and are kept in the arguments, where a
     * fragment that the system makes again finds them. Both go into the request, and rid is
     * copied into each clicked model.
     */
    public CycleCoursesFragment(Integer week_num, Integer rid) {
        this.week_num = week_num;
        this.rid = rid;
        Bundle args = new Bundle();
        // putInt unboxes both values, so a null week_num or rid throws NullPointerException here.
        args.putInt("week_num", week_num);
        args.putInt("rid", rid);
        setArguments(args);
    }

    /**
     * When the system makes the fragment again it uses this constructor, and the two values then
     * come only from the arguments.
     */
    public CycleCoursesFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the values from the arguments so they hold for instances made either way. The
        // arguments must have been set, or getArguments() returns null and this line throws.
        week_num = getArguments().getInt("week_num");
        rid = getArguments().getInt("rid");
        rvRycleList.setSpacingWithMargins(40, 40);
        rvRycleList.setLoadMoreBeforehandCount(60);
        mAdapter = new CycleListAdapter(getContext(), week_num);
        rvRycleList.setAdapter(mAdapter);
        getChildMore();
        rvRycleList.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView tvRecyclerView, View itemView, int position) {
                // Removes the border from the item being left, while onItemSelected paints it on
                // the new one, so one item at a time shows it.
                itemView.findViewById(R.id.bg_border).setBackground(null);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                itemView.findViewById(R.id.tv_ready_subtitle).setSelected(true);
                itemView.findViewById(R.id.bg_border).setBackgroundResource(R.drawable.shaper_white_border);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // 跳转播放界面
                VideoModel model = (VideoModel) mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // Writes rid into the adapter's own model before it is sent, so PlayerActivity
                // receives the rid this fragment was made with.
                model.rid = rid;
                intent.putExtra("datas", model);
                jump2Activity(intent);

            }
        });
    }

    /**
     * Asks for the whole list for rid, uid and week in one call, without a page parameter.
     */
    private void getChildMore() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", rid);
        map.put("uid", UserInfo.getInstance().id);
        map.put("week", week_num);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getChildList(map), new RxCallback<ReadyVideoModel>() {
            @Override
            public void onSuccess(ReadyVideoModel model, CallbackListener.EntityBody body) {
                rvRycleList.finishLoadMore();
                // Items are appended only when the model, its list and at least one item are
                // present. Anything else marks loading finished with no more data.
                if (model != null && model.list != null && !model.list.isEmpty()) {
                    rvRycleList.setHasMoreData(true);
                    mAdapter.appendDatas(model.list);

                } else {
                    rvRycleList.setHasMoreData(false);
                    rvRycleList.finishLoadMoreWithNoMore();
                }

            }

            @Override
            public void onFailure(String message, int errorCode) {
                rvRycleList.finishLoadMore();
                showToast(message);
            }
        });
    }

    public void setNewIdexSelect() {
        // Does nothing before the view is bound or while the list is empty; an item count of 0
        // skips the call.
        if (rvRycleList != null && rvRycleList.getItemCount() != 0) {
            rvRycleList.setSelection(0);
        }
    }

    public void setOldIdexSelect() {
        if (rvRycleList != null && rvRycleList.getItemCount() != 0) {
            // The last index is getItemCount() - 1, so with 5 items the selection goes to 4.
            rvRycleList.setSelection(rvRycleList.getItemCount() - 1);
        }
    }
}
