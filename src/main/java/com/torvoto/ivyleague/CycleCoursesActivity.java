/*
 * Shows one course resource split into weeks. A TvRecyclerView lists week numbers 1 to week_num,
 * and a CycleViewPager holds one CycleCoursesFragment per week. The two are kept on the same index
 * in both directions: selecting a title moves the pager, and a page change moves the title
 * selection when the list is unfocused. onCreate needs a VideoModel in the "datas" extra. It
 * builds the weeks from that model, then requests the resource details, which control the collect
 * label, and the child list, which controls the VIP and buy buttons and the subtitle. The buttons
 * handle VIP, purchase, collecting and loop mode.
 */
package com.torvoto.ivyleague;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvoto.ivyleague.adapter.CycleAdapter;
import com.torvoto.ivyleague.adapter.CycleClassPagerAdatapter;
import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.fragment.CycleCoursesFragment;
import com.torvoto.ivyleague.player.SinglePlayer;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.torvoto.ivyleague.utils.TextViewUtils;
import com.torvoto.ivyleague.widget.CycleViewPager;
import com.owen.tvrecyclerview.utils.Loger;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.ReadyVideoModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CycleCoursesActivity extends BaseActivity {

    @BindView(R.id.cycle_tvrecyclerview)
    TvRecyclerView cycleTvrecyclerview;
    @BindView(R.id.viewpager_classs)
    CycleViewPager viewpagerClasss;
    @BindView(R.id.rl_ready_vip)
    FrameLayout rlReadyVip;
    @BindView(R.id.rl_ready_buy)
    FrameLayout rlReadyBuy;
    @BindView(R.id.rl_ready_collect)
    FrameLayout rlReadyCollect;
    @BindView(R.id.rl_ready_loop_mode)
    FrameLayout rlReadyLoopMode;
    @BindView(R.id.tv_ready_collect)
    TextView tvReadyCollect;
    @BindView(R.id.tv_ready_loop_mode)
    TextView tvReadyLoopMode;
    @BindView(R.id.tv_ready_subtitle)
    TextView tvReadySubtitle;
    private VideoModel mVideoInfo;
    private CycleAdapter cycleAdapter;
    private ScaleAnimation animation;
    private KeyEvent event;
    private FocusBorder mColorFocusBorder;
    /**
     * Starts as list loop. The loop-mode button flips it and sets SinglePlayer's looping to match.
     */
    private int mLoopMode=ConstantsType.MODE_LOOP_LIST;
    /**
     * Local copy of the favorite state. getSourceUrls falls back to it when the server reports
     * is_fav 0.
     */
    private int isFav=0;//是否已收藏
    /**
     * Index of the last page synced while the list was unfocused. It starts at -1, so the first
     * page counts as moving forward.
     */
    private int select_flage=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_courses);
        ButterKnife.bind(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The model must supply rid, child_id and week_num, because the three calls below read
            // it directly.
            mVideoInfo = (VideoModel) getIntent().getExtras().get("datas");
        }

        // initCycle uses week_num from the intent's model. getSourceUrls later replaces mVideoInfo
        // with the server's model.
        initCycle();
        getSourceUrls(mVideoInfo.rid, mVideoInfo.child_id);
        getChildList();

    }

    private List<CycleCoursesFragment> fragments;
    private void initCycle() {

        cycleAdapter = new CycleAdapter(this, R.layout.item_cycle_title);
        List<Integer> list = new ArrayList<>();
        fragments = new ArrayList<>();
        // One title and one fragment per week, with the list index one below the week number. For
        // example, week_num 3 gives titles 1, 2 and 3 at positions 0 to 2, matching pager pages 0
        // to 2. A week_num of 0 leaves both empty.
        for (int i = 1; i < mVideoInfo.week_num+1; i++) {
            list.add(i);
            fragments.add(new CycleCoursesFragment(i,mVideoInfo.rid));
        }
        CycleClassPagerAdatapter cycleClassPagerAdatapter = new CycleClassPagerAdatapter(getSupportFragmentManager(), fragments);
        viewpagerClasss.setAdapter(cycleClassPagerAdatapter);
        cycleAdapter.appendDatas(list);
        cycleTvrecyclerview.setSpacingWithMargins(140, 140);
        cycleTvrecyclerview.setLoadMoreBeforehandCount(6);
        cycleTvrecyclerview.setAdapter(cycleAdapter);
        cycleTvrecyclerview.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Moving the selection in the list moves the pager to the same index.
                setBorder(itemView);
                viewpagerClasss.setCurrentItem(position);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
            }
        });

        cycleTvrecyclerview.setSelection(0);
        cycleTvrecyclerview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Records whether the list has focus, so onPageSelected knows whether a page
                // change came from the list.
                cycleTvrecyclerview_hasfous=hasFocus;
            }
        });
        viewpagerClasss.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private CycleCoursesFragment slectcycleCoursesFragment;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This syncs only when the list is unfocused; otherwise the list's own selection
                // already moved the pager. The position is compared with select_flage. For
                // example, going from page 1 to 2 calls setNewIdexSelect, and going from 2 to 0
                // calls setOldIdexSelect. Either way, select_flage becomes the new position.
                if (!cycleTvrecyclerview_hasfous){
                    cycleTvrecyclerview.setSelection(position);
                    slectcycleCoursesFragment = fragments.get(position);
                    if (position>select_flage){
                        select_flage=position;
                        slectcycleCoursesFragment.setNewIdexSelect();
                    }else {
                        select_flage=position;
                        slectcycleCoursesFragment.setOldIdexSelect();
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });



    }

    /**
     * Starts true, so page changes before the first focus change do not move the list selection.
     */
    private boolean cycleTvrecyclerview_hasfous = true;


    private void setBorder(View view) {
        if (mColorFocusBorder == null) {
            mColorFocusBorder = new FocusBorder.Builder()
                    .asColor()
                    .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 20f)
                    .shadowColor(Color.parseColor("#FFFFFF"))
                    .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                    .borderColor(Color.parseColor("#FFFFFF"))
                    .padding(0f)
                    .animDuration(300)
                    .shimmerColor(Color.parseColor("#66FFFFFF"))
                    .shimmerDuration(500)
                    .build(this);
        }
        // The 150 value is converted with DisplayAdaptive.toLocalPx before it is passed in the
        // border options, together with the 1.0 factors.
        float adaptiveValue = DisplayAdaptive.getInstance().toLocalPx(150.0f);
        FocusBorder.Options options = FocusBorder.OptionsFactory.get(1.0f,1.0f,adaptiveValue);
        mColorFocusBorder.onFocus(view,options);
    }

    @OnClick({R.id.rl_ready_vip, R.id.rl_ready_buy, R.id.rl_ready_collect, R.id.rl_ready_loop_mode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_ready_vip:
                jump2Activity(NewMineActivity.class);
                break;
            case R.id.rl_ready_buy:
                new PayMiddleUtils().initPayMiddle(mActivity,mVideoInfo.rid);
                break;
            case R.id.rl_ready_collect:
                // Collecting needs a bound WeChat openid. Without one, a toast is shown and
                // WXLoginActivity opens instead.
                if (TextUtils.isEmpty(UserInfo.getInstance().openid)) {
                    mActivity.showToast("请先绑定微信");
                    Intent intent = new Intent(mActivity, WXLoginActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    // The request is chosen by is_fav: 0 adds the favorite, and any other value
                    // removes it.
                    if (mVideoInfo.is_fav == 0) {
                        toCollectList();
                    } else {
                        unConnectList();
                    }
                }
                break;
            case R.id.rl_ready_loop_mode:
                // Each press flips between the two modes and updates the icon, the label and the
                // player's looping. Only single-episode mode turns looping on.
                if (mLoopMode == ConstantsType.MODE_LOOP_ONE) {
                    mLoopMode = ConstantsType.MODE_LOOP_LIST;
                    TextViewUtils.drawableTopTextView(tvReadyLoopMode, R.drawable.icon_ready_listloop, this);
                    tvReadyLoopMode.setText("列表循环");
                    SinglePlayer.inst().setLooping(false);
                } else {
                    mLoopMode = ConstantsType.MODE_LOOP_ONE;
                    TextViewUtils.drawableTopTextView(tvReadyLoopMode, R.drawable.icon_ready_oneloop, this);
                    SinglePlayer.inst().setLooping(true);
                    tvReadyLoopMode.setText("单集循环");
                }
                break;
        }
    }

    /**
     * 收藏
     */
    private void toCollectList() {
        // On success, both isFav and mVideoInfo.is_fav become 1. A later click then removes the
        // favorite, and a later getSourceUrls keeps showing it as collected.
        HashMap<String, Object> query = HashMapFilterNull.getMap();
        query.put("rid", mVideoInfo.rid);
        query.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().toCollect(query), new RxCallback<Object>() {
            @Override
            public void onSuccess(Object bean, CallbackListener.EntityBody body) {
                showToast("收藏成功");
                isFav = 1;
                mVideoInfo.is_fav = 1;
                tvReadyCollect.setText("取消收藏");
            }

            @Override
            public void onFailure(String msg, int code) {
                showToast("收藏失败");
            }
        });
    }

    /**
     * 取消收藏
     */
    private void unConnectList() {
        // On success, both flags go back to 0, so the next click adds the favorite again. On
        // failure, the server's message is shown.
        HashMap<String, Object> query = HashMapFilterNull.getMap();
        query.put("rid", mVideoInfo.rid);
        query.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().toUnCollect(query), new RxCallback<Object>() {
            @Override
            public void onSuccess(Object bean, CallbackListener.EntityBody body) {
                showToast("取消收藏");
                isFav = 0;
                mVideoInfo.is_fav = 0;
                tvReadyCollect.setText("加入收藏");
            }

            @Override
            public void onFailure(String msg, int code) {
                showToast(msg);
            }
        });

    }

    /**
     * 根据rid获取资源信息并刷新收藏状态
     * @param rid
     * @param child_id  返回数据中没有child_id时使用
     * @param isComplete
     */
    private void getSourceUrls(int rid, int child_id, boolean isComplete) {
        // Nothing is requested when no model came in with the intent.
        if (mVideoInfo == null) {
            return;
        }
        HashMap<String, Object> query = HashMapFilterNull.getMap();
        query.put("rid", rid);
        query.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getResourceUrl(query), new RxCallback<VideoModel>() {
            @Override
            public void onSuccess(VideoModel bean, CallbackListener.EntityBody body) {
                // The response replaces the whole model. Any rid, child_id or is_fav the server
                // returns as 0 is refilled from the arguments or from isFav. For example, a server
                // is_fav of 0 after a successful collect in this session (isFav 1) still shows the
                // "cancel" label.
                mVideoInfo = bean;
                if (mVideoInfo.rid == 0) {
                    mVideoInfo.rid = rid;
                }
                if (mVideoInfo.child_id == 0) {
                    mVideoInfo.child_id = child_id;
                }
                if (mVideoInfo.is_fav == 0) {
                    mVideoInfo.is_fav = isFav;
                }


                rlReadyCollect.setVisibility(View.VISIBLE);
                // After a successful load, the collect button is shown and the loop-mode button is
                // hidden.
                rlReadyLoopMode.setVisibility(View.GONE);

                if (mVideoInfo.is_fav == 1) {
                    tvReadyCollect.setText("取消收藏");
                } else {
                    tvReadyCollect.setText("加入收藏");
                }


            }

            @Override
            public void onFailure(String msg, int code) {

            }
        });
    }

    private void getSourceUrls(int rid, int child_id) {
        // Same request with isComplete false.
        getSourceUrls(rid, child_id, false);
    }


    @Override
    public void onBackPressed() {
        onFinish();
    }

    private void onFinish() {
        // Opens MainActivity first when isScheme is true and schemeType is 1. In every case the
        // activity then finishes.
        if (isScheme && schemeType == 1) {
            jump2Activity(MainActivity.class);
        }
        finish();
    }

    private void getChildList() {
        HashMap<String, Object> query = HashMapFilterNull.getMap();
        query.put("rid", mVideoInfo.rid);
        query.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getChildList(query), new RxCallback<ReadyVideoModel>() {
            @Override
            public void onSuccess(ReadyVideoModel bean, CallbackListener.EntityBody body) {
                // The VIP button shows for a non-VIP user unless the access type is "free". The
                // buy button shows only when is_pay is 0 and the access type is "sale". For
                // example, a non-VIP user viewing an unpaid "sale" course sees both buttons.
                if (!GlobalApplication.isVipUser() && !ConstantsType.TYPE_FREE.equals(bean.info.access_type)) {
                    rlReadyVip.setVisibility(View.VISIBLE);
                } else {
                    rlReadyVip.setVisibility(View.GONE);
                }
                if (bean.info.is_pay == 0 && ConstantsType.TYPE_SALE.equals(bean.info.access_type)) {
                    rlReadyBuy.setVisibility(View.VISIBLE);
                } else {
                    rlReadyBuy.setVisibility(View.GONE);
                }
                // The subtitle is the description from the child-list response, not from the
                // intent's model.
                tvReadySubtitle.setText(bean.info.description);

            }

            @Override
            public void onFailure(String msg, int code) {
                Loger.d(msg);
                showToast(msg);
            }
        });
    }

    private boolean isScheme;
    private int schemeType;
}
