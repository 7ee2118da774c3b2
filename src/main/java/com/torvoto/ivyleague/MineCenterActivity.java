/*
 * Shows the account screen: the current user's name and VIP icon from the UserInfo singleton, a
 * list of three button items, and a logout button. A focus border follows the selected list item
 * and is shown only while the list has focus. The logout button opens a dialog, and confirming it
 * calls the logout API. On success the local user ids are cleared, a LogoutEventBus is posted so
 * MainActivity repeats its login, and this screen closes.
 */
package com.torvoto.ivyleague;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvoto.ivyleague.adapter.MineCenterListAdapter;
import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.dialog.LogoutDialog;
import com.torvoto.ivyleague.event.LogoutEventBus;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.TabModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MineCenterActivity extends BaseActivity implements BaseFragment.FocusBorderHelper {
    @BindView(R.id.iv_mine_bg)
    ImageView ivMineBg;
    @BindView(R.id.iv_mine_avatar)
    ImageView ivMineAvatar;
    @BindView(R.id.iv_mine_vip)
    ImageView ivMineVip;
    @BindView(R.id.tv_mine_name)
    TextView tv_mine_name;
    @BindView(R.id.iv_mine_logout)
    ImageView iv_mine_logout;
    @BindView(R.id.rv_mine_center)
    TvRecyclerView rvMineCenter;
    MineCenterListAdapter mineCenterListAdapter;
    /**
     * Filled with three empty TabModel entries in onCreate, which only give the adapter three
     * positions to show.
     */
    ArrayList<TabModel> mButtonModels = new ArrayList<TabModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_center);
        ButterKnife.bind(this);
        mineCenterListAdapter  =  new MineCenterListAdapter(mActivity);
        // The name is read once from the singleton at creation and is not refreshed while the
        // screen stays open.
        tv_mine_name.setText(UserInfo.getInstance().name);
        // 88 is converted by DisplayAdaptive to local pixels before being used as the spacing
        // between items.
        rvMineCenter.setSpacingWithMargins(0, (int) DisplayAdaptive.getInstance().toLocalPx(88));
        mButtonModels.add(new TabModel());
        mButtonModels.add(new TabModel());
        mButtonModels.add(new TabModel());
        mineCenterListAdapter.setDatas(mButtonModels);
        rvMineCenter.setAdapter(mineCenterListAdapter);
        // Builds the border now rather than waiting for a caller, so the listeners below find it
        // non-null.
        mFocusBorder = getFocusBorder();
        mScaleBigAnim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_big_anim);
        mScaleSmallAnim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_small_anim);
        mScaleBigAnim.setFillAfter(true);
        mScaleSmallAnim.setFillAfter(true);
        rvMineCenter.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // A scale of 1.0 on both axes keeps the item at its own size, so only the border
                // moves to it, with corners rounded by 50 converted to local pixels.
                float radius = DisplayAdaptive.getInstance().toLocalPx(50.0f);
                if (mFocusBorder != null) {
                    mFocusBorder.onFocus(itemView, FocusBorder.OptionsFactory.get(1.0f, 1.0f, radius));
                }
            }
        });

        iv_mine_logout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    iv_mine_logout.startAnimation(mScaleBigAnim);
                    // The icon swaps to its focused variant together with the grow animation, and
                    // back again on focus loss; fillAfter keeps the scale once each animation
                    // ends.
                    iv_mine_logout.setImageResource(R.drawable.icon_home_logouts);
                }else{
                    iv_mine_logout.startAnimation(mScaleSmallAnim);
                    iv_mine_logout.setImageResource(R.drawable.icon_home_logout);
                }
            }
        });

        iv_mine_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        rvMineCenter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mFocusBorder != null) {
                    // Hides the border when focus leaves the list, for example onto the logout
                    // button, and shows it again when focus returns.
                    mFocusBorder.setVisible(hasFocus);
                }
            }
        });

        // Posted with a 200 ms delay so the focus request runs after onCreate has returned rather
        // than during it.
        rvMineCenter.postDelayed(new Runnable() {
            @Override
            public void run() {
                rvMineCenter.requestDefaultFocus();
            }
        }, 200);

        // A remaindays value above zero, for example 5, picks the VIP icon variant; zero or less
        // picks the plain one.
        if(UserInfo.getInstance().remaindays > 0){
            ivMineVip.setImageResource(R.drawable.icon_mine_vips);
        }else{
            ivMineVip.setImageResource(R.drawable.icon_mine_vip);
        }
    }

    private void showLogoutDialog(){
        LogoutDialog logoutDialog = new LogoutDialog(this);
        logoutDialog.setOnLogoutListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed right after the request is queued, without waiting for
                // its result.
                logout();
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    private void logout(){
        HashMap<String, Object> params = HashMapFilterNull.getMap();
        // Sends the current uid and openid from the singleton; the response body is not used.
        params.put("uid", UserInfo.getInstance().id);
        params.put("openid", UserInfo.getInstance().openid);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().loginout(params),
                new RxCallback<Object>() {
                    @Override
                    public void onSuccess(Object object, CallbackListener.EntityBody entityBody) {
                        showToast("退出登录");
                        // Runs before the id is cleared, so the label shows the old id; for id
                        // "42" it reads the user prefix followed by 42.
                        tv_mine_name.setText("用户："+UserInfo.getInstance().id);
                        // Clearing openid makes MainActivity's login button treat the user as
                        // logged out until a later login fills it again.
                        UserInfo.getInstance().openid = "";
                        UserInfo.getInstance().id = "";
                        // MainActivity subscribes to this event and calls login() again to refresh
                        // its labels.
                        EventBus.getDefault().post(new LogoutEventBus());
                        finish();
                    }

                    @Override
                    public void onFailure(String message, int errorCode) {
                        // On failure the user state is left untouched and the screen stays open.
                        showToast(message);
                    }
                });
    }

    private FocusBorder mFocusBorder;
    private Animation mScaleBigAnim, mScaleSmallAnim;
    @Override
    public FocusBorder getFocusBorder() {
        // The same lazy, build-once border as in the other activities; onCreate calls this early
        // so the border exists before any item is selected.
        if (mFocusBorder == null) {
            mFocusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColor(getResources().getColor(R.color.colorBlueLight))
                    .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                    .shadowColor(getResources().getColor(R.color.colorBlue))
                    .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18)
                    .noShimmer()
                    .build(this);
        }
        return mFocusBorder;
    }
}
