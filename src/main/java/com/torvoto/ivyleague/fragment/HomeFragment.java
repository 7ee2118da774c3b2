/*
 * Builds a TV home screen as one vertical list made of vlayout sections, each a small sub-adapter
 * with its own layout helper. When the view is created, getHomeData requests a HomeModel. On
 * success it creates a fresh adapter list, setDatas appends the sections in screen order, and the
 * list is wrapped in a DelegateAdapter and set on the TvRecyclerView; only after that are focus
 * and the scroll listener set up. Each cell's click handler reads its item's resource type, ids
 * and week number and passes them to jumpToActivity, which chooses the next screen and packs those
 * values into a VideoModel extra. The three nested adapters reuse two holder classes and are told
 * apart by the view type each one reports.
 */
package com.torvoto.ivyleague.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.ColumnLayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torvoto.ivyleague.AlbumListActivity;
import com.torvoto.ivyleague.CycleCoursesActivity;
import com.torvoto.ivyleague.PlayerActivity;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.ReadyPlayActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.torvoto.ivyleague.utils.ImageLoader;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.tvrecyclerview.widget.VLayoutManager;
import com.owen.widget.RoundFrameLayout;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.HomeModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment whose content is the rv_home_list TvRecyclerView. It keeps no saved state, so every
 * newly created view sends the home request again and rebuilds all sections.
 */
public class HomeFragment extends BaseFragment {

    /**
     * View types reported by the sub-adapters: HeaderAdapter always returns 1, TabAdapter 2 and
     * TitleAdapter 6. The DelegateAdapter is built with consistent item types, so sub-adapters
     * that return the same number share holders. These values must stay distinct unless two kinds
     * really use the same item layout and binding rules.
     */
    public static final int ITEMVIEWTYPE_TOP = 1;
    public static final int ITEMVIEWTYPE_TAB = 2;
    public static final int ITEMVIEWTYPE_TITLE = 6;
    /**
     * Sub-adapters in the order they appear on screen. It is null until the first successful
     * response, and each success replaces it with a new list.
     */
    private List<DelegateAdapter.Adapter> adapters;

    /**
     * ButterKnife fills this field from the view with id rv_home_list. It is used only inside the
     * response callback and setListener.
     */
    @BindView(R.id.rv_home_list)
    TvRecyclerView mRecyclerView;

    /**
     * Plain factory with no arguments bundle, because everything shown is fetched after the view
     * exists.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetching here ties the request to the view's lifetime: each new view hierarchy gets its
        // own request and its own adapter.
        getHomeData();
    }

    /**
     * Called only from onSuccess, after the DelegateAdapter has been set, so the scroll listener
     * is attached to a list that already has content.
     */
    private void setListener() {
        setScrollListener(mRecyclerView);
    }


    /**
     * Picks the destination from resType and week_num, then sends rid, child_id and week_num in a
     * VideoModel under the key "datas". For example, "course" with week_num 0 opens
     * ReadyPlayActivity, "course" with week_num 3 opens CycleCoursesActivity, "album" opens
     * ReadyPlayActivity whatever the week, and any other type opens PlayerActivity.
     */
    private void jumpToActivity(String resType, int rid, int child_id, int week_num) {
        try {
            Intent intent = null;
            // A null resType makes the String switch throw NullPointerException. The catch below
            // handles it and shows a failure toast instead of crashing.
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
                // Any other non-null type, including an unknown one, falls through to the player
                // screen.
                default:
                    intent = new Intent(getActivity(), PlayerActivity.class);
                    break;
            }
            // Only rid, child_id and week_num are set on this model, whichever screen was chosen.
            VideoModel datas = new VideoModel();
            datas.rid = rid;
            datas.child_id = child_id;
            datas.week_num = week_num;
            intent.putExtra("datas", datas);
            jump2Activity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("跳转失败");
        }
    }

    /**
     * Appends every section to adapters in screen order, so it must run after the list is created
     * and before the list is handed to the DelegateAdapter. It reads datalist entries 0 to 5 while
     * building, so a response with fewer than six groups throws IndexOutOfBoundsException here,
     * inside onSuccess. The recommend list and newlist are read only when their cells bind. Each
     * closure captures homeModel and reads it again at click time.
     */
    private void setDatas(HomeModel homeModel) {

        //顶部两个大图：推荐第一条和最新
        //begin
        GridLayoutHelper layoutHelper1 = new GridLayoutHelper(2);
        // With auto expand off, a row with fewer items than columns keeps its normal cell width
        // instead of stretching the cells to fill the row.
        layoutHelper1.setAutoExpand(false);
        layoutHelper1.setAspectRatio(5);
        // The 13 is passed through DisplayAdaptive.toLocalPx, and the int cast then truncates any
        // fraction to whole pixels.
        layoutHelper1.setMarginTop((int) DisplayAdaptive.getInstance().toLocalPx(13));
        // The count is fixed at 2: cell 0 shows the first recommend entry and cell 1 the newlist
        // item. Nothing guards these reads, so an empty recommend list or a null newlist throws
        // while this row binds.
        adapters.add(new HeaderAdapter(getActivity(), layoutHelper1, 2) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // All three views are set on every bind, because a holder of view type 1 may come
                // from another section that hid some of them.
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                holder.tv_home_red.setVisibility(View.VISIBLE);
                holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.tv_home_subtitle.setText(homeModel.getRecommend().get(0).getTitle());
                    holder.tv_home_red.setText("小明推荐");
                    // override makes Glide decode the cover at 892 by 328 pixels rather than at
                    // its full size. The later sections use their own sizes, chosen to match their
                    // column counts.
                    Glide.with(getActivity()).load(homeModel.getRecommend().get(0).getCover_url())
                            .apply(new RequestOptions().optionalCenterCrop().override(892, 328)).into(holder.iv_home_header_pic);
                    // The listener is replaced on every bind, so a recycled cell never keeps
                    // another item's click target.
                    holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToActivity(homeModel.getRecommend().get(0).getRes_type(), homeModel.getRecommend().get(0).getRid(), homeModel.getRecommend().get(0).getChild_id(), homeModel.getRecommend().get(0).getWeek_num());
                        }
                    });
                } else {
                    holder.tv_home_red.setText("最新");
                    holder.tv_home_subtitle.setText(homeModel.getNewlist().getTitle());
                    Glide.with(getActivity()).load(homeModel.getNewlist().getCover_url())
                            .apply(new RequestOptions().optionalCenterCrop().override(892, 328)).into(holder.iv_home_header_pic);
                    holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToActivity(homeModel.getNewlist().getRes_type(), homeModel.getNewlist().getRid(), homeModel.getNewlist().getChild_id(), homeModel.getNewlist().getWeek_num());
                        }
                    });
                }
            }
        });
        //end

        //推荐的第二到第四条
        //begin
        GridLayoutHelper layoutHelper2 = new GridLayoutHelper(3);
        layoutHelper2.setAutoExpand(false);
        layoutHelper2.setAspectRatio(7);
        layoutHelper2.setMarginBottom((int) DisplayAdaptive.getInstance().toLocalPx(23));
        layoutHelper2.setMarginTop((int) DisplayAdaptive.getInstance().toLocalPx(13));
        // The count is fixed at 3 and mapped to recommend entries 1 to 3, because entry 0 already
        // fills the large cell above.
        adapters.add(new HeaderAdapter(getActivity(), layoutHelper2, 3) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                holder.tv_home_red.setVisibility(View.GONE);
                holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                // Shifts past the entry used above: cell 0 shows recommend entry 1 and cell 2
                // shows entry 3.
                final int realPosition = position + 1;
                // This try covers a recommend list shorter than four entries. get throws, and the
                // cell is cleared of the text, image and listener its recycled holder last had.
                try {
                    holder.tv_home_subtitle.setText(homeModel.getRecommend().get(realPosition).getTitle());
                    Glide.with(getActivity()).load(homeModel.getRecommend().get(realPosition).getCover_url())
                            .apply(new RequestOptions().optionalCenterCrop().override(579, 221)).into(holder.iv_home_header_pic);
                    holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToActivity(homeModel.getRecommend().get(realPosition).getRes_type(), homeModel.getRecommend().get(realPosition).getRid(), homeModel.getRecommend().get(realPosition).getChild_id(), homeModel.getRecommend().get(realPosition).getWeek_num());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.tv_home_subtitle.setText("");
                    Glide.with(getActivity()).clear(holder.iv_home_header_pic);
                    holder.fl_home_item.setOnClickListener(null);
                }
            }
        });
        //end

        //分类标签，点击进入专辑列表
        //begin
        ColumnLayoutHelper columnLayoutHelper = new ColumnLayoutHelper();
        columnLayoutHelper.setAspectRatio(7);
        columnLayoutHelper.setMarginBottom((int) DisplayAdaptive.getInstance().toLocalPx(24));
        // ColumnLayoutHelper places all tab cells side by side in one row. The count is read once,
        // so the row reflects the tab list as it was when the sections were built; an empty list
        // gives a row with no cells.
        adapters.add(new TabAdapter(getActivity(), columnLayoutHelper, homeModel.getTab().size()) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The red label and the subtitle are hidden because tab cells show only a picture.
                // This must be set explicitly, since the holder may have been bound by another
                // section that showed them.
                holder.tv_home_red.setVisibility(View.GONE);
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                holder.tv_home_subtitle.setVisibility(View.GONE);
                holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AlbumListActivity.class);
                        // The receiver gets the whole tab list plus the clicked index.
                        intent.putExtra("tabs", homeModel.getTab());
                        // vlayout passes positions local to each sub-adapter, so position 0 is the
                        // first tab even though earlier sections come before it on screen. That is
                        // why it can index the tab list directly.
                        intent.putExtra("position", position);
                        jump2Activity(intent);
                    }
                });
                Glide.with(getActivity()).load(homeModel.getTab().get(position).getPic())
                        .apply(new RequestOptions().optionalCenterCrop().override(265, 221)).into(holder.iv_home_header_pic);
            }
        });
        //end

        //第一个分组，标题加三列内容
        //begin
        adapters.add(new TitleAdapter(getActivity(), homeModel.getDatalist().get(0)));
        GridLayoutHelper layoutHelper3 = new GridLayoutHelper(3);
        layoutHelper3.setAutoExpand(false);
        layoutHelper3.setAspectRatio(6);
        layoutHelper3.setMarginBottom((int) DisplayAdaptive.getInstance().toLocalPx(23));
        layoutHelper3.setMarginTop((int) DisplayAdaptive.getInstance().toLocalPx(13));
        // One cell per item in the group's list. An empty list leaves only the heading on screen.
        adapters.add(new HeaderAdapter(getActivity(), layoutHelper3, homeModel.getDatalist().get(0).getList().size()) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.tv_home_red.setVisibility(View.GONE);
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                // An empty or null title hides the subtitle view; otherwise it is filled and
                // shown. Both branches set the visibility, so a recycled holder cannot keep a
                // stale state.
                if (!TextUtils.isEmpty(homeModel.getDatalist().get(0).getList().get(position).getTitle())) {
                    holder.tv_home_subtitle.setText(homeModel.getDatalist().get(0).getList().get(position).getTitle());
                    holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_home_subtitle.setVisibility(View.GONE);
                }
                Glide.with(getActivity()).load(homeModel.getDatalist().get(0).getList().get(position).getCover_url())
                        .apply(new RequestOptions().optionalCenterCrop().override(579, 265)).into(holder.iv_home_header_pic);

                holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the bind-time index within this grid. The item is read again
                        // from homeModel when the click happens.
                        jumpToActivity(homeModel.getDatalist().get(0).getList().get(position).getRes_type(), homeModel.getDatalist().get(0).getList().get(position).getRid(), homeModel.getDatalist().get(0).getList().get(position).getChild_id(), homeModel.getDatalist().get(0).getList().get(position).getWeek_num());
                    }
                });
            }
        });
        //end

        //第二个分组，标题加三列内容
        //begin
        adapters.add(new TitleAdapter(getActivity(), homeModel.getDatalist().get(1)));
        GridLayoutHelper layoutHelper4 = new GridLayoutHelper(3);
        layoutHelper4.setAutoExpand(false);
        layoutHelper4.setAspectRatio(6);
        layoutHelper4.setMarginBottom((int) DisplayAdaptive.getInstance().toLocalPx(23));
        layoutHelper4.setMarginTop((int) DisplayAdaptive.getInstance().toLocalPx(13));
        adapters.add(new HeaderAdapter(getActivity(), layoutHelper4, homeModel.getDatalist().get(1).getList().size()) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.tv_home_red.setVisibility(View.GONE);
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                // Here the subtitle is first made visible and then hidden again for an empty
                // title, which ends in the same state as in the first group.
                holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(homeModel.getDatalist().get(1).getList().get(position).getTitle())) {
                    holder.tv_home_subtitle.setText(homeModel.getDatalist().get(1).getList().get(position).getTitle());
                    holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_home_subtitle.setVisibility(View.GONE);
                }
                Glide.with(getActivity()).load(homeModel.getDatalist().get(1).getList().get(position).getCover_url())
                        .apply(new RequestOptions().optionalCenterCrop().override(579, 265)).into(holder.iv_home_header_pic);
                holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToActivity(homeModel.getDatalist().get(1).getList().get(position).getRes_type(), homeModel.getDatalist().get(1).getList().get(position).getRid(), homeModel.getDatalist().get(1).getList().get(position).getChild_id(), homeModel.getDatalist().get(1).getList().get(position).getWeek_num());
                    }
                });
            }
        });
        //end

        //第三个分组，标题加四列内容
        //begin
        adapters.add(new TitleAdapter(getActivity(), homeModel.getDatalist().get(2)));
        GridLayoutHelper layoutHelper5 = new GridLayoutHelper(4);
        layoutHelper5.setAutoExpand(false);
        layoutHelper5.setAspectRatio(6);
        layoutHelper5.setMarginBottom((int) DisplayAdaptive.getInstance().toLocalPx(23));
        layoutHelper5.setMarginTop((int) DisplayAdaptive.getInstance().toLocalPx(13));
        adapters.add(new HeaderAdapter(getActivity(), layoutHelper5, homeModel.getDatalist().get(2).getList().size()) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.tv_home_red.setVisibility(View.GONE);
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                // From this group on, the subtitle stays visible and an empty title becomes empty
                // text. That still clears any title left by a recycled holder.
                if (!TextUtils.isEmpty(homeModel.getDatalist().get(2).getList().get(position).getTitle())) {
                    holder.tv_home_subtitle.setText(homeModel.getDatalist().get(2).getList().get(position).getTitle());
                } else {
                    holder.tv_home_subtitle.setText("");
                }
                Glide.with(getActivity()).load(homeModel.getDatalist().get(2).getList().get(position).getCover_url())
                        .apply(new RequestOptions().optionalCenterCrop().override(422, 265)).into(holder.iv_home_header_pic);
                holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToActivity(homeModel.getDatalist().get(2).getList().get(position).getRes_type(), homeModel.getDatalist().get(2).getList().get(position).getRid(), homeModel.getDatalist().get(2).getList().get(position).getChild_id(), homeModel.getDatalist().get(2).getList().get(position).getWeek_num());
                    }
                });
            }
        });
        //end

        //第四个分组，标题加四列内容
        //begin
        adapters.add(new TitleAdapter(getActivity(), homeModel.getDatalist().get(3)));
        GridLayoutHelper layoutHelper6 = new GridLayoutHelper(4);
        layoutHelper6.setAutoExpand(false);
        layoutHelper6.setAspectRatio(6);
        layoutHelper6.setMarginBottom((int) DisplayAdaptive.getInstance().toLocalPx(23));
        layoutHelper6.setMarginTop((int) DisplayAdaptive.getInstance().toLocalPx(13));
        adapters.add(new HeaderAdapter(getActivity(), layoutHelper6, homeModel.getDatalist().get(3).getList().size()) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.tv_home_red.setVisibility(View.GONE);
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(homeModel.getDatalist().get(3).getList().get(position).getTitle())) {
                    holder.tv_home_subtitle.setText(homeModel.getDatalist().get(3).getList().get(position).getTitle());
                } else {
                    holder.tv_home_subtitle.setText("");
                }
                Glide.with(getActivity()).load(homeModel.getDatalist().get(3).getList().get(position).getCover_url())
                        .apply(new RequestOptions().optionalCenterCrop().override(422, 265)).into(holder.iv_home_header_pic);
                holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToActivity(homeModel.getDatalist().get(3).getList().get(position).getRes_type(), homeModel.getDatalist().get(3).getList().get(position).getRid(), homeModel.getDatalist().get(3).getList().get(position).getChild_id(), homeModel.getDatalist().get(3).getList().get(position).getWeek_num());
                    }
                });
            }
        });
        //end

        //第五个分组，标题加四列内容
        //begin
        adapters.add(new TitleAdapter(getActivity(), homeModel.getDatalist().get(4)));
        GridLayoutHelper layoutHelper7 = new GridLayoutHelper(4);
        layoutHelper7.setAutoExpand(false);
        layoutHelper7.setAspectRatio(6);
        layoutHelper7.setMarginBottom((int) DisplayAdaptive.getInstance().toLocalPx(23));
        layoutHelper7.setMarginTop((int) DisplayAdaptive.getInstance().toLocalPx(13));
        adapters.add(new HeaderAdapter(getActivity(), layoutHelper7, homeModel.getDatalist().get(4).getList().size()) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.tv_home_red.setVisibility(View.GONE);
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(homeModel.getDatalist().get(4).getList().get(position).getTitle())) {
                    holder.tv_home_subtitle.setText(homeModel.getDatalist().get(4).getList().get(position).getTitle());
                } else {
                    holder.tv_home_subtitle.setText("");
                }
                Glide.with(getActivity()).load(homeModel.getDatalist().get(4).getList().get(position).getCover_url())
                        .apply(new RequestOptions().optionalCenterCrop().override(422, 265)).into(holder.iv_home_header_pic);
                holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToActivity(homeModel.getDatalist().get(4).getList().get(position).getRes_type(), homeModel.getDatalist().get(4).getList().get(position).getRid(), homeModel.getDatalist().get(4).getList().get(position).getChild_id(), homeModel.getDatalist().get(4).getList().get(position).getWeek_num());
                    }
                });
            }
        });
        //end

        //第六个分组，标题加六列内容
        //begin
        adapters.add(new TitleAdapter(getActivity(), homeModel.getDatalist().get(5)));
        // The last group uses six columns and a TabAdapter, so its cells report view type 2 and
        // share holders with the tab row rather than with the other grids. It sets only a top
        // margin.
        GridLayoutHelper layoutHelper8 = new GridLayoutHelper(6);
        layoutHelper8.setAutoExpand(false);
        layoutHelper8.setAspectRatio(7);
        layoutHelper8.setMarginTop((int) DisplayAdaptive.getInstance().toLocalPx(13));
        adapters.add(new TabAdapter(getActivity(), layoutHelper8, homeModel.getDatalist().get(5).getList().size()) {
            @Override
            public void onBindViewHolder(HeaderViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.tv_home_red.setVisibility(View.GONE);
                holder.iv_home_header_pic.setVisibility(View.VISIBLE);
                holder.tv_home_subtitle.setVisibility(View.VISIBLE);
                // No empty check here: the title is set as received, which also replaces any text
                // left by a recycled holder.
                holder.tv_home_subtitle.setText(homeModel.getDatalist().get(5).getList().get(position).getTitle());
                Glide.with(getActivity()).load(homeModel.getDatalist().get(5).getList().get(position).getCover_url())
                        .apply(new RequestOptions().optionalCenterCrop().override(265, 221)).into(holder.iv_home_header_pic);
                holder.fl_home_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToActivity(homeModel.getDatalist().get(5).getList().get(position).getRes_type(), homeModel.getDatalist().get(5).getList().get(position).getRid(), homeModel.getDatalist().get(5).getList().get(position).getChild_id(), homeModel.getDatalist().get(5).getList().get(position).getWeek_num());
                    }
                });
            }
        });
        //end
    }

    /**
     * Sends the home request with the parameters from HashMapFilterNull.getMap() and adds nothing
     * to them. All list setup happens in the callback, so mRecyclerView must still be bound when
     * the callback runs.
     */
    private void getHomeData() {
        HashMap<String, Object> data = HashMapFilterNull.getMap();
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getHomeData(data), new RxCallback<HomeModel>() {

            @Override
            public void onSuccess(HomeModel entity, CallbackListener.EntityBody entityBody) {
                // A new list on each success, so a second response cannot append a second copy of
                // every section to the old one.
                adapters = new LinkedList<>();
                setDatas(entity);

                // The cast needs the list's layout manager to already be a VLayoutManager;
                // otherwise it throws ClassCastException. Passing true turns on consistent item
                // types, which is why each sub-adapter kind returns one fixed view type.
                DelegateAdapter delegateAdapter = new DelegateAdapter((VLayoutManager) mRecyclerView.getLayoutManager(), true);
                delegateAdapter.setAdapters(adapters);
                mRecyclerView.setAdapter(delegateAdapter);

                // Keeps the selected item centred as focus moves through the list.
                mRecyclerView.setSelectedItemAtCentered(true);
                // The 500 ms delay lets the focus request run after the new adapter has had a
                // chance to lay out its first cells.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.requestDefaultFocus();
                    }
                }, 500);
                setListener();

            }

            // Failures are ignored. adapters stays as it was, the list gets no adapter on a first
            // failure, and the user sees no message.
            @Override
            public void onFailure(String msg, int code) {

            }
        });
    }

    /**
     * Holder for item_home_title: a group heading with an icon and a title text.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_home_subtitle_icon;
        public TextView tv_home_title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            iv_home_subtitle_icon = itemView.findViewById(R.id.iv_home_subtitle_icon);
            tv_home_title = itemView.findViewById(R.id.tv_home_title);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * Holder for item_vlayout, used by both HeaderAdapter and TabAdapter. Each binding decides
     * which of the picture, subtitle and red label are visible.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_home_header_pic;
        public TextView tv_home_subtitle, tv_home_red;
        public RoundFrameLayout fl_home_item;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            iv_home_header_pic = itemView.findViewById(R.id.iv_home_header_pic);
            tv_home_subtitle = itemView.findViewById(R.id.tv_home_subtitle);
            tv_home_red = itemView.findViewById(R.id.tv_home_red);
            fl_home_item = itemView.findViewById(R.id.fl_home_item);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }


    /**
     * Always exactly one item, laid out by its own SingleLayoutHelper. The heading data is fixed
     * at construction, so a changed group needs a new adapter.
     */
    static class TitleAdapter extends DelegateAdapter.Adapter<TitleViewHolder> {
        private Context mContext;
        private LayoutHelper mLayoutHelper;
        private HomeModel.DatalistBean mTitleBean;

        public TitleAdapter(Context context, HomeModel.DatalistBean titleBean) {
            this.mContext = context;
            this.mTitleBean = titleBean;
            this.mLayoutHelper = new SingleLayoutHelper();
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return mLayoutHelper;
        }

        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_title, parent, false));
        }

        @Override
        public void onBindViewHolder(TitleViewHolder holder, int position) {
            holder.tv_home_title.setText(mTitleBean.getTitle());
            // The music icon is the placeholder shown until the group's picture loads.
            ImageLoader.getInstance().load(mContext, mTitleBean.getPic(), holder.iv_home_subtitle_icon,new RequestOptions().placeholder(R.drawable.icon_home_music));
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return ITEMVIEWTYPE_TITLE;
        }
    }

    /**
     * Supplies count empty cells in the given layout helper and carries no data itself. Each use
     * in setDatas subclasses it and calls super.onBindViewHolder first, so the layout params are
     * applied before the content.
     */
    static class HeaderAdapter extends DelegateAdapter.Adapter<HeaderViewHolder> {
        private int mCount = 0;
        private Context mContext;
        private LayoutHelper mLayoutHelper;
        private VirtualLayoutManager.LayoutParams mLayoutParams;

        /**
         * count sets getItemCount once; changing it later would need a new adapter.
         */
        public HeaderAdapter(Context context, LayoutHelper layoutHelper, int count, VirtualLayoutManager.LayoutParams layoutParams) {
            this.mContext = context;
            this.mLayoutHelper = layoutHelper;
            this.mCount = count;
            this.mLayoutParams = layoutParams;
        }

        public HeaderAdapter(Context context, LayoutHelper layoutHelper, int count) {
            // The default params are full width and 300 pixels high.
            this(context, layoutHelper, count, new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return mLayoutHelper;
        }

        @Override
        public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vlayout, parent, false));
        }

        @Override
        public void onBindViewHolder(HeaderViewHolder holder, int position) {
            // A fresh copy of the stored params on each bind, so no two item views share one
            // LayoutParams object.
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(mLayoutParams));
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        @Override
        public int getItemViewType(int position) {
            return ITEMVIEWTYPE_TOP;
        }

        /**
         * Left empty, so the offset callback adds nothing and all binding happens in
         * onBindViewHolder.
         */
        @Override
        protected void onBindViewHolderWithOffset(HeaderViewHolder holder, int position, int offsetTotal) {

        }
    }

    /**
     * Same as HeaderAdapter apart from its view type. Reporting 2 keeps the tab row and the
     * six-column group from sharing holders with the type 1 grids.
     */
    static class TabAdapter extends DelegateAdapter.Adapter<HeaderViewHolder> {
        private int mCount = 0;
        private Context mContext;
        private LayoutHelper mLayoutHelper;
        private VirtualLayoutManager.LayoutParams mLayoutParams;

        public TabAdapter(Context context, LayoutHelper layoutHelper, int count, VirtualLayoutManager.LayoutParams layoutParams) {
            this.mContext = context;
            this.mLayoutHelper = layoutHelper;
            this.mCount = count;
            this.mLayoutParams = layoutParams;
        }

        public TabAdapter(Context context, LayoutHelper layoutHelper, int count) {
            // Same defaults as HeaderAdapter: full width and 300 pixels high.
            this(context, layoutHelper, count, new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return mLayoutHelper;
        }

        @Override
        public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vlayout, parent, false));
        }

        @Override
        public void onBindViewHolder(HeaderViewHolder holder, int position) {

            // Copies the params on each bind for the same reason as in HeaderAdapter.
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(mLayoutParams));

        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Both uses of this class report 2, so their holders can be exchanged. Both bindings
            // set the visibility of every view for this reason.
            return ITEMVIEWTYPE_TAB;
        }

        @Override
        protected void onBindViewHolderWithOffset(HeaderViewHolder holder, int position, int offsetTotal) {

        }
    }

    /**
     * Answers false to the base class query of this name.
     */
    @Override
    public boolean isNeedScrollTop() {
        return false;
    }
}
