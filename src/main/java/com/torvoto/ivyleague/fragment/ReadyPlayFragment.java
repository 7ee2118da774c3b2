/*
 * Shows the child items of one series in a paged TV list and plays the selected item in an
 * embedded texture view through the shared SinglePlayer and a MediaPlayerDelegate. When the view's
 * surface first becomes available, getChildList fills the list and loads the first item through
 * getSourceUrls. That call either plays the item's url or shows a lock message with buy and VIP
 * actions. Player state events drive the cover image and, in list-loop mode, move on to the next
 * item when one completes. The play button hands the item and position to PlayerActivity with
 * request code 20000, and onActivityResult resumes from the returned position; payment results
 * come back through an EventBus event.
 */
package com.torvoto.ivyleague.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.request.RequestOptions;
import com.torvoto.ivyleague.NewMineActivity;
import com.torvoto.ivyleague.PayMiddleUtils;
import com.torvoto.ivyleague.PlayerActivity;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.WXLoginActivity;
import com.torvoto.ivyleague.adapter.ReadyListAdapter;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.data.PayResultModel;
import com.torvoto.ivyleague.event.PayEventBus;
import com.torvoto.ivyleague.player.MediaPlayerDelegate;
import com.torvoto.ivyleague.player.PlayerStateData;
import com.torvoto.ivyleague.player.PlayerVideoSize;
import com.torvoto.ivyleague.player.SinglePlayer;
import com.torvoto.ivyleague.player.VideoTextureView;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.torvoto.ivyleague.utils.ImageLoader;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.torvoto.ivyleague.utils.TextViewUtils;
import com.torvoto.ivyleague.widget.TDTextView;
import com.google.gson.Gson;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.tvrecyclerview.utils.Loger;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.widget.RoundFrameLayout;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.ReadyVideoModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadyPlayFragment extends BaseFragment {

    /**
     * Views bound from fragment_ready_play by ButterKnife; they are used from listeners and
     * network callbacks, so they must exist before those fire.
     */
    @BindView(R.id.iv_ready_pic)
    ImageView iv_ready_pic;
    @BindView(R.id.rv_ready_list)
    TvRecyclerView mRecyclerView;
    @BindView(R.id.tv_ready_current)
    TextView tv_ready_current;
    @BindView(R.id.tv_ready_title)
    TextView tv_ready_title;
    @BindView(R.id.tv_ready_subtitle)
    TextView tv_ready_subtitle;
    @BindView(R.id.tv_ready_list)
    TextView tv_ready_list;
    @BindView(R.id.tv_ready_next)
    TDTextView tv_ready_next;
    @BindView(R.id.tv_ready_previous)
    TDTextView tv_ready_previous;
    @BindView(R.id.rfl_ready_pic)
    RoundFrameLayout rfl_ready_pic;
    @BindView(R.id.rfl_ready_video)
    RoundFrameLayout rfl_ready_video;
    @BindView(R.id.ll_cant_play)
    LinearLayout ll_cant_play;
    @BindView(R.id.tv_ready_msg)
    TextView tv_ready_msg;
    @BindView(R.id.rfl_ready_play)
    RoundFrameLayout rfl_ready_play;
    @BindView(R.id.rl_ready_collect)
    FrameLayout rl_ready_collect;
    @BindView(R.id.tv_ready_collect)
    TextView tv_ready_collect;
    @BindView(R.id.rfl_collect_all)
    RoundFrameLayout rfl_collect_all;
    @BindView(R.id.tv_ready_loop_mode)
    TextView tv_ready_loop_mode;
    @BindView(R.id.rl_ready_loop_mode)
    FrameLayout rl_ready_loop_mode;
    @BindView(R.id.tv_ready_mp3_title)
    TextView tv_ready_mp3_title;
    @BindView(R.id.pb_ready_play)
    ProgressBar pb_ready_play;
    @BindView(R.id.rl_ready_buy)
    FrameLayout rl_ready_buy;
    @BindView(R.id.rl_ready_vip)
    FrameLayout rl_ready_vip;
    /**
     * Item currently shown and played; it starts as the model passed to newInstance and is
     * replaced by each getSourceUrls response.
     */
    private VideoModel mVideoInfo;
    /**
     * Item that list-loop playback moves to on completion; set by getNextVideoInfo and equal to
     * mVideoInfo when the current item is the last one.
     */
    private VideoModel mNextVideoInfo;
    private String mPlayUrl;
    /**
     * Next page number getChildMore requests. getChildList sends no page and raises it from 1 to
     * 2, so the first load-more asks for page 2.
     */
    private int mPage = 1;
    /**
     * Total item count parsed from info.total; getCurrentText uses it to cap the upper end of the
     * range label, and it stays 0 if parsing fails.
     */
    private int mDataPage;
    /**
     * One-based page of mPageSize items shown by the range label; the prev/next buttons and the
     * idle-scroll listener change it.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 50;
    /**
     * Page count from info.total by ceiling division; it stays -1 until a total is parsed.
     */
    private int mTotalPage = -1;
    private CommonRecyclerViewAdapter mAdapter;
    private ArrayList<VideoModel> mVideoLists = new ArrayList<>();
    private PowerManager.WakeLock wakeLock;
    /**
     * Player position captured before opening PlayerActivity and replaced by the value
     * PlayerActivity returns; onActivityResult seeks the shared player to it.
     */
    private long skipTime;
    /**
     * Stores the model under "datas"; onViewCreated reads it back from the arguments with the same
     * key, so the two keys must match.
     */
    public static ReadyPlayFragment newInstance(VideoModel data) {

        ReadyPlayFragment fragment = new ReadyPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("datas", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * List position of mNextVideoInfo; doCompletion selects it and paySuccess derives the current
     * position from it.
     */
    private int mNextVideoPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ready_play;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered so paySuccess receives PayEventBus posts; onDestroyView unregisters it.
        EventBus.getDefault().register(this);

        // Listeners are attached before mVideoInfo is read, which works because they only read it
        // when a click or event arrives.
        setListener();

        mVideoInfo = (VideoModel) getArguments().get("datas");
        mRecyclerView.setSpacingWithMargins(40, 40);
        mRecyclerView.setLoadMoreBeforehandCount(60);
        mAdapter = new ReadyListAdapter(getContext());


        tv_ready_previous.setText("<");
        tv_ready_next.setText(">");

        addVideoView();
        initPlayer();
        // keep the screen on while this page plays
        acquireWakeLock();
        choreographer.postFrameCallback(videoProgressCallback);

    }


    private MediaPlayerDelegate mediaPlayerDelegate = new MediaPlayerDelegate();
    private CompositeDisposable mPlayerEvents = new CompositeDisposable();
    private VideoTextureView mVideoTextureView;
    /**
     * Favourite flag of the series from the list response; getSourceUrls uses it to fill is_fav
     * when an item response gives 0, and the collect calls keep it in step.
     */
    private int isFav = 0;
    /**
     * Repeat mode: 2 moves to the next item on completion and is the default, 1 loops the current
     * item in the player, 0 does nothing on completion.
     */
    private int mLoopMode = 2;

    /**
     * Last value written to the progress bar, so setPlayProgress skips repeated writes of the same
     * value on consecutive frames.
     */
    private int lastPercentProgress = 0;
    private void setPlayProgress(int percentProgress) {
        if (lastPercentProgress == percentProgress) {
            return;
        }
        lastPercentProgress = percentProgress;
        pb_ready_play.setProgress(percentProgress);
    }

    // polls the playback progress on every frame
    private Choreographer choreographer = Choreographer.getInstance();
    /**
     * Re-posts itself on every frame until onDestroyView removes it. The player's fraction is
     * scaled by 1000 and truncated, so for example 0.2507 becomes 250.
     */
    private Choreographer.FrameCallback videoProgressCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            int percentProgress = (int) (SinglePlayer.inst().getProgress() * 1000.0F);
            choreographer.postFrameCallback(this);
            setPlayProgress(percentProgress);
        }
    };


    /**
     * Attaches every click, focus, scroll and load-more handler of the page; each reads fragment
     * state when it fires, not when it is attached.
     */
    private void setListener() {
        setScrollListener(mRecyclerView);
        // Focused page buttons get orange solid and stroke colours and unfocused ones white; any
        // exception from the colour lookup is ignored.
        tv_ready_previous.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        tv_ready_previous
                                .setSolidAndStrokeColor(mActivity.getResources().getColor(R.color.colorOrange), mActivity.getResources().getColor(R.color.colorOrange));
                    } else {
                        tv_ready_previous
                                .setSolidAndStrokeColor(mActivity.getResources().getColor(R.color.colorWhite), mActivity.getResources().getColor(R.color.colorWhite));
                    }
                } catch (Exception e) {
                }
            }
        });
        tv_ready_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Loger.d("\u4e0a\u4e00\u9875 mCurrentPage:" + mCurrentPage + " mPage:" + mPage);
                // On page 1 the label is left unchanged and the list only scrolls back to position
                // 0.
                if (mCurrentPage == 1) {
                    mRecyclerView.scrollToPositionWithOffset(getPreviousPagePosition(), 0);
                    return;
                }
                // The page is lowered before the position is computed, so going from page 3 gives
                // (2 - 1) * 50 = 50.
                mCurrentPage--;
                tv_ready_current.setText(getCurrentText());
                mRecyclerView.scrollToPositionWithOffset(getPreviousPagePosition(), 0);
            }
        });
        tv_ready_next.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        tv_ready_next
                                .setSolidAndStrokeColor(mActivity.getResources().getColor(R.color.colorOrange), mActivity.getResources().getColor(R.color.colorOrange));
                    } else {
                        tv_ready_next
                                .setSolidAndStrokeColor(mActivity.getResources().getColor(R.color.colorWhite), mActivity.getResources().getColor(R.color.colorWhite));
                    }
                } catch (Exception e) {
                }
            }
        });
        tv_ready_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No step past the last page; while mTotalPage is still -1 this check never
                // matches.
                if (mCurrentPage == mTotalPage) {
                    return;
                }
                Loger.d("\u4e0b\u4e00\u9875 mCurrentPage:" + mCurrentPage + " mPage:" + mPage + " mTotalPage:" + mTotalPage);
                // The page is raised first; going from page 1 to 2 scrolls to (2 - 1) * 50 = 50.
                mCurrentPage++;
                tv_ready_current.setText(getCurrentText());
                mRecyclerView.scrollToPositionWithOffset(getNextPagePosition(), 0);
            }
        });
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The focus border's corner radius of 50 is converted to local pixels for the
                // current display.
                float roundRadius = DisplayAdaptive.getInstance().toLocalPx(50);
                onMoveFocusBorder(itemView, 1, roundRadius);
                Loger.d("position:" + position);

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // The shared player is paused and reset before the new item loads, so the old
                // stream stops while the url request is in flight.
                SinglePlayer.inst().pause();
                SinglePlayer.inst().reset();
                mVideoInfo = mVideoLists.get(position);
                // The next item is worked out from the clicked position before the request, and
                // isClick is true so a locked item opens the purchase or VIP page.
                getNextVideoInfo(position);
                getSourceUrls(mVideoInfo.rid, mVideoInfo.child_id, true);


            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus border follows the focus of the whole list, not of one item.
                mFocusBorder.setVisible(hasFocus);
            }
        });

        rfl_ready_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A watchable item opens full-screen playback from the embedded player's current
                // position. A locked item goes to NewMineActivity when access_type is "vip" and to
                // the payment flow for rid otherwise.
                if (mVideoInfo.isCanWatch()) {
                    if (mediaPlayerDelegate != null) {
                        skipTime = mediaPlayerDelegate.getCurrentPosition();
                    }
                    jumpToActivity(mVideoInfo.rid, mVideoInfo.child_id, skipTime);
                } else {
                    if (mVideoInfo.access_type.equals("vip")) {
                        jump2Activity(NewMineActivity.class);
                    } else {
                        new PayMiddleUtils().initPayMiddle(mActivity, mVideoInfo.rid);
                    }

                }
            }
        });

        rl_ready_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collecting needs a bound openid; without one a toast is shown, WXLoginActivity
                // is opened, and nothing else happens.
                if (TextUtils.isEmpty(UserInfo.getInstance().openid)) {
                    mActivity.showToast("\u8bf7\u5148\u7ed1\u5b9a\u5fae\u4fe1");
                    Intent intent = new Intent(mActivity, WXLoginActivity.class);
                    mActivity.startActivity(intent);
                    return;
                }
                // The current item's is_fav decides whether this click adds or removes the
                // favourite.
                if (mVideoInfo.is_fav == 0) {
                    toCollectList();
                } else {
                    unConnectList();
                }

            }
        });

        rl_ready_loop_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between mode 2 and mode 1; any value other than 1 switches to 1. The
                // shared player's looping flag, the icon and the label change with it.
                if (mLoopMode == 1) {
                    mLoopMode = 2;
                    TextViewUtils.drawableTopTextView(tv_ready_loop_mode, R.drawable.icon_ready_listloop, getContext());
                    tv_ready_loop_mode.setText("\u5217\u8868\u5faa\u73af");
                    SinglePlayer.inst().setLooping(false);
                } else {
                    mLoopMode = 1;
                    TextViewUtils.drawableTopTextView(tv_ready_loop_mode, R.drawable.icon_ready_oneloop, getContext());
                    tv_ready_loop_mode.setText("\u5355\u96c6\u5faa\u73af");
                    SinglePlayer.inst().setLooping(true);

                }
            }
        });
        mRecyclerView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No request once a load-more response has come back empty.
                if (!mRecyclerView.hasMoreData()) {
                    return;
                }
                Loger.d("onLoadMore:\u52a0\u8f7d\u66f4\u591a ");
                getChildMore();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int endPosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page is worked out only when scrolling stops. The last visible position 74
                // gives 74 / 50 + 1 = 2, and -1 (nothing visible) gives 0 + 1 = 1 because Java
                // integer division truncates toward zero.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // derive the current page from the last visible item
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    endPosition = layoutManager.findLastVisibleItemPosition();
                    mCurrentPage = endPosition / mPageSize + 1;
                    if (mCurrentPage == 0) {
                        mCurrentPage = 1;
                    }
                    Loger.d("endPosition:" + endPosition + " mCurrentPage:" + mCurrentPage);
                    tv_ready_current.setText(getCurrentText());


                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        rl_ready_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment flow for the series rid, the same call the play button makes
                // for a locked non-VIP item.
                new PayMiddleUtils().initPayMiddle(mActivity, mVideoInfo.rid);
            }
        });

        rl_ready_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2Activity(NewMineActivity.class);
            }
        });
    }

    /**
     * First adapter position of mCurrentPage. Callers change mCurrentPage first, so page 3 gives
     * (3 - 1) * 50 = 100.
     */
    private int getPreviousPagePosition() {
        int position = (mCurrentPage - 1) * mPageSize;
        Loger.d("prePosition:" + position);
        return position;
    }

    /**
     * Same formula as getPreviousPagePosition; the caller has already raised mCurrentPage, so this
     * is the first position of the new page.
     */
    private int getNextPagePosition() {
        int position = (mCurrentPage - 1) * mPageSize;
        Loger.d("nextPosition:" + position);
        return position;
    }

    /**
     * Builds the range label of the current page. With 50 per page and 120 items, page 2 gives
     * 51-100 and page 3 gives 101-120, because 150 exceeds mDataPage and the end is capped there.
     */
    private String getCurrentText() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append((mCurrentPage - 1) * mPageSize + 1).append("-");
        if ((mCurrentPage - 1) * mPageSize + mPageSize > mDataPage) {
            stringBuilder.append(mDataPage).append("\u96c6");
        } else {
            stringBuilder.append((mCurrentPage - 1) * mPageSize + mPageSize).append("\u96c6");
        }
        return stringBuilder.toString();
    }

    /**
     * Remembers the item that plays after the given position; the last item points to itself.
     */
    private void getNextVideoInfo(int currentPosition) {
        Loger.d("\u5f53\u524d\u64ad\u653e\u4f4d\u7f6e\uff1a" + currentPosition);
        // Also true for an empty list, since 0 >= -1, so the next item falls back to mVideoInfo.
        // The bound is mVideoLists, which getChildMore never extends.
        if (currentPosition >= (mVideoLists.size() - 1)) {
            mNextVideoPosition = currentPosition;
            mNextVideoInfo = mVideoInfo;
            Loger.d("\u6ca1\u6709\u4e0b\u4e00\u4e2a\u4e86");
            return;
        } else {
            mNextVideoPosition = currentPosition + 1;
            mNextVideoInfo = mVideoLists.get(mNextVideoPosition);
            Loger.d("\u6709\u4e0b\u4e00\u4e2a");

        }
    }

    /**
     * PlayerActivity gets a fresh VideoModel holding only rid and child_id, plus skipTime. Request
     * code 20000 is the one onActivityResult checks on return.
     */
    private void jumpToActivity(int rid, int child_id, long skipTime) {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        VideoModel data = new VideoModel();
        data.rid = rid;
        data.child_id = child_id;
        intent.putExtra("datas", data);
        intent.putExtra("skipTime", skipTime);
        jump2Activity(intent, 20000);
    }

    /**
     * Requests page mPage of the series' children and appends the items to the adapter.
     */
    private void getChildMore() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", mVideoInfo.rid);
        map.put("uid", UserInfo.getInstance().id);
        map.put("page", mPage);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getChildList(map), new RxCallback<ReadyVideoModel>() {
            @Override
            public void onSuccess(ReadyVideoModel entity, CallbackListener.EntityBody entityBody) {
                mRecyclerView.finishLoadMore();
                // mPage goes up even when the page comes back empty. A failure leaves it
                // unchanged, so the next load-more asks for the same page again.
                mPage++;
                // A null or empty page marks the list as finished, which stops onLoadMore from
                // requesting more.
                if (entity == null || entity.list == null || entity.list.isEmpty()) {
                    mRecyclerView.setHasMoreData(false);
                    mRecyclerView.finishLoadMoreWithNoMore();
                } else {
                    mRecyclerView.setHasMoreData(true);
                    mAdapter.appendDatas(entity.list);
                }
            }

            @Override
            public void onFailure(String message, int code) {
                mRecyclerView.finishLoadMore();
                showToast(message);
            }
        });
    }

    /**
     * Requests the series and its first page of children (no page parameter), then sets the
     * header, pager, list and first item from the response.
     */
    private void getChildList() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", mVideoInfo.rid);
        map.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getChildList(map), new RxCallback<ReadyVideoModel>() {
            @Override
            public void onSuccess(ReadyVideoModel entity, CallbackListener.EntityBody entityBody) {
                try {
                    // A missing or non-numeric total leaves mDataPage unchanged; the exception is
                    // only printed.
                    mDataPage = Integer.valueOf(entity.info.total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_ready_current.setText(getCurrentText());
                // The VIP row is hidden for VIP users and for "free" series. The buy row shows
                // only for an unpaid "sale" series.
                if (GlobalApplication.isVipUser() || "free".equals(entity.info.access_type)) {
                    rl_ready_vip.setVisibility(View.GONE);
                } else {
                    rl_ready_vip.setVisibility(View.VISIBLE);
                }
                if (entity.info.is_pay == 0 && "sale".equals(entity.info.access_type)) {
                    rl_ready_buy.setVisibility(View.VISIBLE);
                } else {
                    rl_ready_buy.setVisibility(View.GONE);
                }

                // Raises mPage from 1 to 2, so load-more starts with the page after the one
                // returned here.
                mPage++;
                try {
                    // Uses the first item's cover; an empty or missing list throws, and the series
                    // cover is loaded instead.
                    ImageLoader.getInstance().load(getContext(), entity.list.get(0).cover_url, iv_ready_pic, new RequestOptions().centerCrop());

                } catch (Exception e) {
                    ImageLoader.getInstance().load(getContext(), entity.info.cover_url, iv_ready_pic, new RequestOptions().centerCrop());
                }
                isFav = entity.info.is_fav;
                tv_ready_title.setText(entity.info.title);
                tv_ready_subtitle.setText(entity.info.description);
                mDescription = entity.info.description;
                if (!TextUtils.isEmpty(entity.info.total)) {

                    try {
                        tv_ready_list.setText("\u89c6\u9891\u5217\u8868\uff08\u5171" + entity.info.total + "\u96c6\uff09");
                        // Ceiling division: 100 items give 100 / 50 = 2 pages, and 120 give 120 /
                        // 50 + 1 = 3 pages.
                        if (Integer.valueOf(entity.info.total) % mPageSize == 0) {
                            mTotalPage = Integer.valueOf(entity.info.total) / mPageSize;
                        } else {
                            mTotalPage = Integer.valueOf(entity.info.total) / mPageSize + 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Loger.d("getChildList mTotalPage:" + mTotalPage);
                    // With a single page the prev, range and next controls are hidden.
                    if (mTotalPage == 1) {
                        tv_ready_previous.setVisibility(View.GONE);
                        tv_ready_current.setVisibility(View.GONE);
                        tv_ready_next.setVisibility(View.GONE);
                    } else {
                        tv_ready_previous.setVisibility(View.VISIBLE);
                        tv_ready_current.setVisibility(View.VISIBLE);
                        tv_ready_next.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_ready_list.setText("\u89c6\u9891\u5217\u8868");
                }

                // The list is replaced, not appended, so a repeated call does not duplicate items.
                mVideoLists.clear();
                mVideoLists.addAll(entity.list);
                rfl_ready_pic.setVisibility(View.VISIBLE);

                mAdapter.setDatas(mVideoLists);
                mRecyclerView.setAdapter(mAdapter);
                // The first item is loaded without isClick, so a locked item shows its message but
                // opens no purchase page. An empty list has no item to load.
                if (!mVideoLists.isEmpty()) {
                    getSourceUrls(mVideoLists.get(0).rid, mVideoLists.get(0).child_id);
                }
                // Runs before the first item's url response arrives, so with a one-item or empty
                // list the next item is the model held at this moment.
                getNextVideoInfo(0);

                // Focus is requested after 300 ms, so the adapter has laid out its items first; a
                // page left before then has no list any more.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null) {
                            mRecyclerView.requestDefaultFocus();
                        }
                    }
                }, 300);
            }

            @Override
            public void onFailure(String message, int code) {
                Loger.d(message);
                showToast(message);
            }
        });
    }

    private String mDescription;

    /**
     * Loads an item without isClick, so a locked item shows its message but opens no purchase or
     * VIP page.
     */
    private void getSourceUrls(int rid, int child_id) {
        getSourceUrls(rid, child_id, false);
    }

    /**
     * Loads the playable url of a child item; when isClick is set, a locked item opens the purchase or VIP page.
     */
    private void getSourceUrls(int rid, int child_id, boolean isClick) {
        // Nothing is loaded without a current model or for child_id 0.
        if (mVideoInfo == null) {
            return;
        }
        if (child_id == 0) {
            return;
        }
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", rid);
        map.put("child_id", child_id);
        map.put("uid", UserInfo.getInstance().id);
        Loger.d("rid:" + rid + "-- child_id:" + child_id);

        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getResourceUrl(map), new RxCallback<VideoModel>() {
            @Override
            public void onSuccess(VideoModel entity, CallbackListener.EntityBody entityBody) {
                // The response replaces mVideoInfo. rid and child_id fall back to the requested
                // values when the response gives 0, and is_fav falls back to the series flag.
                mVideoInfo = entity;
                if (mVideoInfo.rid == 0) {
                    mVideoInfo.rid = rid;
                }
                if (mVideoInfo.child_id == 0) {
                    mVideoInfo.child_id = child_id;
                }
                if (mVideoInfo.is_fav == 0) {
                    mVideoInfo.is_fav = isFav;
                }
                // The collect and loop controls appear only after an item response arrives.
                rl_ready_collect.setVisibility(View.VISIBLE);
                rl_ready_loop_mode.setVisibility(View.VISIBLE);
                if (!entity.isCanWatch()) {
                    ll_cant_play.setVisibility(View.VISIBLE);
                    tv_ready_msg.setText(mVideoInfo.msg);
                    if (isClick) {
                        // A click on a locked "sale" item opens payment; any other locked item
                        // opens NewMineActivity.
                        if (entity.access_type.equals("sale")) {

                            new PayMiddleUtils().initPayMiddle(mActivity, mVideoInfo.rid);
                        } else {
                            jump2Activity(NewMineActivity.class);
                        }
                    }
                } else {
                    ll_cant_play.setVisibility(View.GONE);
                    // Only a non-empty url is played and recorded in the watch history.
                    mVideoInfo.resource_url = entity.resource_url;
                    mPlayUrl = mVideoInfo.resource_url;
                    if (!TextUtils.isEmpty(mPlayUrl)) {
                        playSourceWithUrl(mVideoInfo.resource_url);
                        // record the watch history a little after playback starts
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    new Thread(new Runnable() {
                                        public void run() {
                                            // The model is serialized when the background thread
                                            // runs, so it is whichever item mVideoInfo holds at
                                            // that moment.
                                            SharedPreferencesUtils.putWatchHistory(new Gson().toJson(mVideoInfo));
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2 * 1000);
                    }
                    // Audio and album items keep the cover visible with a title (fallback text
                    // when the title is empty) and a progress bar reset to 0; other types hide
                    // both.
                    if ((mVideoInfo.res_type.equals("audio") || mVideoInfo.res_type.equals("album")) && !TextUtils.isEmpty(mPlayUrl)) {
                        if (TextUtils.isEmpty(mVideoInfo.title)) {
                            tv_ready_mp3_title.setText("\u6b63\u5728\u64ad\u653e\u97f3\u9891\u2026\u2026");
                        } else {
                            tv_ready_mp3_title.setText(mVideoInfo.title);
                        }
                        ImageLoader.getInstance().load(getContext(), entity.cover_url, iv_ready_pic, new RequestOptions().centerCrop());
                        rfl_ready_pic.setVisibility(View.VISIBLE);
                        tv_ready_mp3_title.setVisibility(View.VISIBLE);
                        pb_ready_play.setVisibility(View.VISIBLE);
                        pb_ready_play.setProgress(0);
                    } else {
                        tv_ready_mp3_title.setVisibility(View.GONE);
                        pb_ready_play.setVisibility(View.GONE);
                    }
                }
                // The collect label follows is_fav after the fallback above, for locked and
                // watchable items alike.
                if (mVideoInfo.is_fav == 1) {
                    tv_ready_collect.setText("\u53d6\u6d88\u6536\u85cf");
                } else {
                    tv_ready_collect.setText("\u52a0\u5165\u6536\u85cf");
                }
            }

            @Override
            public void onFailure(String message, int code) {
                showToast(message);
            }
        });
    }

    /**
     * Plays on mVideoTextureView's surface, so a surface must exist before this runs. Looping
     * follows mLoopMode, with 1 on and any other mode off.
     */
    private void playSourceWithUrl(String url) {
        mediaPlayerDelegate.setSurface(mVideoTextureView.getSurface());
        mediaPlayerDelegate.setVideoPath(url);
        mediaPlayerDelegate.start();
        if (mLoopMode == 1) {
            mediaPlayerDelegate.setLooping(true);
        } else {
            mediaPlayerDelegate.setLooping(false);
        }


    }

    private void initPlayer() {
        mVideoTextureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The texture listener gates loading: the first available surface starts the list request.
        mVideoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Loger.d("mVideoTextureView:onSurfaceTextureAvailable");
                // The list request waits for the surface because it ends up calling
                // playSourceWithUrl, which hands mVideoTextureView's surface to the player. Once
                // the list is loaded, a surface that comes again (after the full-screen player)
                // only goes to the player, which keeps its item, position and pages.
                if (mVideoLists.isEmpty()) {
                    getChildList();
                } else {
                    mediaPlayerDelegate.setSurface(mVideoTextureView.getSurface());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Loger.d("mVideoTextureView:onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                Loger.d("mVideoTextureView:onSurfaceTextureDestroyed");
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        Loger.d("mVideoTextureView:isFragmentActivity");
        // Subscriptions go into mPlayerEvents so onDestroyView can drop them together.
        mPlayerEvents.add(SinglePlayer.inst().observePlayerState().subscribe(new Consumer<PlayerStateData>() {
            @Override
            public void accept(PlayerStateData data) throws Exception {
                // State codes handled: 1 prepared, 2 rendering, 8 completion, 3 buffering (logged
                // only), 4 error; other codes are ignored.
                switch (data.state) {
                    case 1:
                        Loger.d("mVideoTextureView:PLAYER_STATE_PREPARED");
                        onPrepare();
                        break;
                    case 2:
                        Loger.d("mVideoTextureView:PLAYER_STATE_RENDERING");
                        // Once frames render, the cover is hidden for video but shown again for
                        // album and audio items, which have no picture of their own.
                        if (rfl_ready_pic != null) {
                            rfl_ready_pic.setVisibility(View.GONE);
                            if (mVideoInfo != null) {
                                if (mVideoInfo.res_type.equals("album") || mVideoInfo.res_type.equals("audio")) {
                                    rfl_ready_pic.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case 8:
                        Loger.d("mVideoTextureView:PLAYER_VIDEO_COMPLETION");
                        doCompletion();
                        break;
                    case 3:
                        Loger.d("mVideoTextureView:PLAYER_STATE_BUFFERING");
                        break;
                    case 4:
                        doError();
                        break;
                }
            }
        }));
        mPlayerEvents.add(SinglePlayer.inst().observePlayerInfo().subscribe(new Consumer<PlayerStateData>() {
            @Override
            public void accept(PlayerStateData data) throws Exception {
                // Info code 0 carries a PlayerVideoSize and code 2 an Integer rotation; the casts
                // rely on those payload types.
                switch (data.state) {
                    case 0:
                        PlayerVideoSize size = (PlayerVideoSize) data.data;
                        onVideoSizeChange(size);
                        break;
                    case 2:
                        mVideoTextureView.setVideoRotation((Integer) data.data);
                        break;
                }
            }
        }));

    }

    /**
     * Passes the frame size and the sample aspect ratio numerator and denominator to the texture
     * view.
     */
    private void onVideoSizeChange(PlayerVideoSize size) {
        mVideoTextureView.setVideoSize(size.getWidth(), size.getHeight());
        mVideoTextureView.setVideoSampleAspectRatio(size.getSarNum(), size.getSarDen());
    }

    private void onPrepare() {
    }

    /**
     * Creates the texture view in code and inserts it at index 0 of rfl_ready_video, so it is
     * drawn beneath the container's other children and fills it.
     */
    private void addVideoView() {
        FrameLayout.LayoutParams p =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
        mVideoTextureView = new VideoTextureView(getContext());
        mVideoTextureView.setClickable(true);
        rfl_ready_video.addView(mVideoTextureView, 0, p);
    }

    /**
     * On a player error the shared player is reset; no retry is made.
     */
    private void doError() {
        SinglePlayer.inst().reset();
    }

    /**
     * Creates and acquires the screen-bright wake lock once, tagged with the class name, and also
     * keeps the video container's screen on; any failure is only printed.
     */
    private void acquireWakeLock() {
        try {
            if (null == wakeLock) {
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm
                        .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
                                .getCanonicalName());
                wakeLock.acquire();
            }
            if (rfl_ready_video != null) {
                rfl_ready_video.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Releases the lock only while it is held and then clears it, so a later acquireWakeLock can
     * create a new one.
     */
    private void releaseWakeLock() {
        try {
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
            if (rfl_ready_video != null) {
                rfl_ready_video.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 2 loads the next item with isClick true, selects it in the list, and advances the next
     * pointer from it. At the last item the next item is itself, so it replays. Modes 0 and 1 do
     * nothing here; mode 1 loops in the player. Exceptions, such as a null next item, are only
     * printed.
     */
    private void doCompletion() {
        try {
            switch (mLoopMode) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    // list loop: continue with the next item
                    Loger.d("\u5f53\u524d\u7684\u64ad\u653e\u5b8c\u6210\uff0c\u64ad\u653e\u4e0b\u4e00\u4e2a");
                    getSourceUrls(mNextVideoInfo.rid, mNextVideoInfo.child_id, true);
                    mRecyclerView.setSelection(mNextVideoPosition);
                    getNextVideoInfo(mNextVideoPosition);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isNeedScrollTop() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared player is reset, its events dropped and the frame callback removed here.
        // Otherwise they keep reaching this page and touch its views after the view is gone.
        releaseWakeLock();
        SinglePlayer.inst().reset();
        mPlayerEvents.clear();
        choreographer.removeFrameCallback(videoProgressCallback);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds the whole series (rid) to the favourites; on success both isFav and the current item's
     * flag are set, so later item loads keep the new state.
     */
    private void toCollectList() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", mVideoInfo.rid);
        map.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().toCollect(map), new RxCallback<Object>() {
            @Override
            public void onSuccess(Object entity, CallbackListener.EntityBody entityBody) {
                showToast("\u6536\u85cf\u6210\u529f");
                isFav = 1;
                mVideoInfo.is_fav = 1;
                tv_ready_collect.setText("\u53d6\u6d88\u6536\u85cf");
            }

            @Override
            public void onFailure(String message, int code) {
                showToast("\u6536\u85cf\u5931\u8d25");
            }
        });
    }

    /**
     * Removes the series favourite, the inverse of toCollectList, and clears both flags on
     * success.
     */
    private void unConnectList() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", mVideoInfo.rid);
        map.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().toUnCollect(map), new RxCallback<Object>() {
            @Override
            public void onSuccess(Object entity, CallbackListener.EntityBody entityBody) {
                showToast("\u53d6\u6d88\u6536\u85cf");
                isFav = 0;
                mVideoInfo.is_fav = 0;
                tv_ready_collect.setText("\u52a0\u5165\u6536\u85cf");
            }

            @Override
            public void onFailure(String message, int code) {
                showToast(message);
            }
        });
    }

    /**
     * Pauses the shared player when the page leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        SinglePlayer.inst().pause();
    }


    /**
     * Delivered on the main thread. It reloads the current item without isClick, so the item now
     * unlocked plays and no purchase page opens again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PayEventBus payEventBus) {
        getSourceUrls(mVideoInfo.rid, mVideoInfo.child_id);
        // mNextVideoPosition is the item after the current one (the last item is its own next).
        getNextVideoInfo(mNextVideoPosition - 1);
    }

    /**
     * Resumes local playback after the full-screen player returns, and handles payment results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Loger.d("requestCode:" + requestCode + "--resultCode:" + resultCode);
        // Code 20000 is the full-screen return: the shared player seeks to the returned skipTime
        // and starts, and the cover is restored for album and audio items.
        if (20000 == requestCode) {
            if (data != null) {
                skipTime = (Long) data.getExtras().get("skipTime");
                Loger.d("skipTime:" + skipTime);
                SinglePlayer.inst().seekTo(skipTime);
                SinglePlayer.inst().start();
                try {
                    if (mVideoInfo != null) {
                        if ("album".equals(mVideoInfo.res_type) || "audio".equals(mVideoInfo.res_type)) {
                            rfl_ready_pic.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().load(getContext(), mVideoInfo.cover_url, iv_ready_pic, new RequestOptions().centerCrop());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == 6){
          try {
            String payCashResult = data.getStringExtra("payCashResult");
            PayResultModel payResultModel = new Gson().fromJson(payCashResult, PayResultModel.class);
            Loger.d(payCashResult);
            showToast(payResultModel.message);
            if (payResultModel.code.equals("N000000")) {
              EventBus.getDefault().post(new PayEventBus(0));
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
    }
}
