/*
 * Shows the mine screen by hosting a NewMineFragment in R.id.flRoot, and runs a device-id login in
 * two cases: when the fragment asks for a refresh, and when the network receiver reports type 2.
 * login sends the stored device id, then copies the returned UserInfo into memory and shared
 * preferences. Only the network-change path then tells the fragment to log in again. The activity
 * also supplies a lazily built focus border to its fragments.
 */
package com.torvoto.ivyleague;

import android.os.Bundle;
import android.util.TypedValue;

import butterknife.ButterKnife;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.event.NetworkChangedReceiver;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.fragment.NewMineFragment;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.owen.tvrecyclerview.utils.Loger;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.HashMap;

/**
 * 我的 页
 */
public class NewMineActivity extends BaseActivity implements BaseFragment.FocusBorderHelper {
    private FocusBorder mFocusBorder;

    NewMineFragment mMineFragment;

    private String mFrom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mine);
        ButterKnife.bind(this);

        mMineFragment = NewMineFragment.newInstance();
        mFrom =  mActivity.getIntent().getStringExtra("from");

        // The refresh flag is ignored; a fragment-requested refresh always calls login(false),
        // which updates stored user data but never calls back into the fragment.
        mMineFragment.setOnRefreshView(new NewMineFragment.OnRefreshView() {
            @Override
            public void refreshView(boolean refresh) {

                login(false);
            }
        });
        addFragment(R.id.flRoot,mMineFragment);
        showFragment(mMineFragment);
        // Only netType 2 leads to a login; any other value matches no case and does nothing.
        registerNetReceiver(new NetworkChangedReceiver.PlayerNetEvent() {
            @Override
            public void onNetChange(int netType) {
                switch (netType) {
                    // 2 = WIFI
                    case 2:
                        Loger.d("当前是WIFI状态");
                        login(true);
                        break;
                }
            }
        });
    }



    /**
     * 设置边框
     */
    @Override
    public FocusBorder getFocusBorder() {
        // Created on the first call and then reused, so every fragment asking for a border gets
        // the same object.
        if (mFocusBorder == null) {
            mFocusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColor(getResources().getColor(R.color.colorBlueLight))
                    .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                    .shadowColor(getResources().getColor(R.color.colorBlue))
                    .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    .noShimmer()
                    .build(this);
        }
        return mFocusBorder;
    }

    private void login(boolean isConnect) {
        HashMap<String, Object> params = HashMapFilterNull.getMap();
        // The device id loaded from shared preferences is the only request parameter.
        params.put("diu", SharedPreferencesUtils.loadDeviceId(mActivity));
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().login(params), new RxCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo, CallbackListener.EntityBody entityBody) {
                // A successful reply with a null userInfo leaves stored data and the fragment
                // unchanged.
                if (userInfo != null) {
                    UserInfo.cloneUser(userInfo);
                    //保存该用户信息userInfo
                    SharedPreferencesUtils.saveUserInfo(mActivity, UserInfo.toJson(userInfo));
                    //保存用户的id
                    SharedPreferencesUtils.saveUID(mActivity, userInfo.id);
                    // isConnect is true only on the network-change path, so only that path asks
                    // the fragment to log in.
                    if (isConnect) {
                        mMineFragment.login(false);
                    }
                }
            }

            @Override
            public void onFailure(String message, int errCode) {
                // On failure only a toast is shown; previously saved user info and uid stay as
                // they were.
                showToast("网络错误1");
            }
        });
    }
}
