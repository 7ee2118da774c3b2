/*
 * Acts as the home screen: it shows a HomeFragment, gives two header buttons a scale animation on
 * focus, and opens account or login screens on click. At startup, and after every login, logout or
 * payment event received over EventBus, it calls login(). login() sends the stored device id to
 * the server and hands the returned user to UserInfo and preferences before updating the two
 * header labels. The back key is intercepted to show an exit dialog instead of closing directly.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.torvoto.ivyleague;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.dialog.ExitNewDialog;
import com.torvoto.ivyleague.event.LoginEventBus;
import com.torvoto.ivyleague.event.LogoutEventBus;
import com.torvoto.ivyleague.event.PayEventBus;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.fragment.HomeFragment;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.torvoto.ivyleague.utils.TextViewUtils;
import com.owen.tvrecyclerview.utils.Loger;
import com.owen.widget.RoundFrameLayout;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements BaseFragment.FocusBorderHelper {

    private FocusBorder mFocusBorder;
    @BindView(R.id.rfl_account)
    RoundFrameLayout rfl_account;
    @BindView(R.id.rfl_login)
    RoundFrameLayout rfl_login;
    @BindView(R.id.tv_login)
    TextView tv_login;
    @BindView(R.id.tv_account)
    TextView tv_account;
    private HomeFragment mHomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy; the three @Subscribe methods below
        // receive events only between those two calls.
        EventBus.getDefault().register(this);
        // Must run after setContentView, since the bound fields are looked up in the inflated
        // layout and the listeners below use them.
        ButterKnife.bind(this);
        mHomeFragment = HomeFragment.newInstance();
        addFragment(R.id.content, mHomeFragment);
        showFragment(mHomeFragment);
        mScaleBigAnim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_big_anim);
        mScaleSmallAnim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_small_anim);
        // fillAfter keeps the view at the animation's final scale after it ends, so a focused
        // button stays enlarged until the shrink animation runs on focus loss.
        mScaleBigAnim.setFillAfter(true);
        mScaleSmallAnim.setFillAfter(true);
        rfl_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try{
                    if(hasFocus){
                        Loger.d("tv_account hasFocus");
                        rfl_account.startAnimation(mScaleBigAnim);
                    }else{
                        Loger.d("tv_account !hasFocus");
                        rfl_account.startAnimation(mScaleSmallAnim);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rfl_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2Activity(NewMineActivity.class);
            }
        });
        rfl_login.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try{
                    if(hasFocus){
                        Loger.d("tv_login hasFocus");
                        rfl_login.startAnimation(mScaleBigAnim);
                    }else{
                        Loger.d("tv_login !hasFocus");
                        rfl_login.startAnimation(mScaleSmallAnim);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rfl_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty openid in the UserInfo singleton counts as logged in and opens
                // MineCenterActivity; an empty or missing one opens WXLoginActivity.
                if(!TextUtils.isEmpty(UserInfo.getInstance().openid)){
                    jump2Activity(MineCenterActivity.class);
                }else{
                    jump2Activity(WXLoginActivity.class);
                }
            }
        });
        // Runs once at startup; the event handlers below repeat it whenever the account state may
        // have changed.
        login();
    }

    @Override
    public FocusBorder getFocusBorder() {
        // Created once on first call and reused, with the same 2 dp outline and 18 dp shadow
        // settings as the other activities' borders.
        if(mFocusBorder == null){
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

    private Animation mScaleBigAnim, mScaleSmallAnim;
    private void login(){
        HashMap<String, Object> params = HashMapFilterNull.getMap();
        // The only request parameter is the device id kept in shared preferences.
        params.put("diu", SharedPreferencesUtils.loadDeviceId(mActivity));
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().login(params),
                new RxCallback<UserInfo>(){
                    @Override
                    public void onSuccess(UserInfo object, CallbackListener.EntityBody entityBody) {
                        // A null body leaves the labels and the stored user unchanged.
                        if (object != null) {
                            // The returned user is passed to UserInfo.cloneUser and also saved to
                            // preferences as JSON together with its id, so later screens can read
                            // it.
                            UserInfo.cloneUser(object);
                            SharedPreferencesUtils.saveUserInfo(mActivity, UserInfo.toJson(object));
                            SharedPreferencesUtils.saveUID(mActivity, object.id);
                            // An empty openid shows the login label; otherwise the label for the
                            // member center is shown, matching the choice the login button's click
                            // handler makes.
                            if(TextUtils.isEmpty(object.openid)){
                                tv_login.setText("登录");
                            }else{
                                tv_login.setText("会员中心");
                            }
                            TextViewUtils.drawableLeftTextView(tv_login, R.drawable.icon_home_hi, mActivity);
                            // A remaindays value above zero, for example 30, shows the VIP-user
                            // label; zero or a negative value shows the prompt to activate VIP.
                            if(object.remaindays > 0){
                                tv_account.setText("VIP用户");
                            }else{
                                tv_account.setText("开通VIP");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) {
                        // On failure only a toast with the server message is shown, and the labels
                        // keep their previous text.
                        showToast("登录失败-"+message);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so default handling does not finish the activity;
        // every other key goes to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            ExitNewDialog exitNewDialog=  new ExitNewDialog(this);
            // cancel() closes the activity, whereas commit() only dismisses the dialog and keeps
            // the home screen open.
            exitNewDialog.setListener(new ExitNewDialog.OnClickListener() {
                @Override
                public void cancel() {
                    finish();
                }

                @Override
                public void commit() {
                    exitNewDialog.dismiss();
                }
            });
            exitNewDialog.show();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All three subscribers run on the main thread and simply repeat login(), so the labels and
     * stored user follow the server's latest state after a login, logout or payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEventBus event){
        Loger.d("登录成功");
        login();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEventBus event){
        Loger.d("退出登录");
        login();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PayEventBus event){
        login();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus no longer delivers events to this destroyed instance.
        EventBus.getDefault().unregister(this);
    }
}
