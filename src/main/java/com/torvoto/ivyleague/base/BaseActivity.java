/*
 * Shared base for the app's screens: on creation it keeps the screen on and stores itself in
 * mActivity, and subclasses use its helpers for centered large-text toasts, null-guarded fragment
 * transactions, starting activities and holding Rx subscriptions. Subscriptions passed to
 * addDisposable go into one lazily created CompositeDisposable that onDestroy clears. A network
 * receiver registered through registerNetReceiver is unregistered in onDestroy as well. The toast
 * helpers use mActivity as their context, so they rely on onCreate having run.
 */
package com.torvoto.ivyleague.base;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvoto.ivyleague.event.NetworkChangedReceiver;
import com.ixdatia.datasdk.rxutils.InterfaceBase;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BaseActivity extends FragmentActivity implements InterfaceBase {

    /**
     * Holds the simple name of the runtime subclass, so each screen logs under its own name.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * addFragment sets this to false and removeFragment sets it to true; show, hide and replace
     * leave it unchanged.
     */
    protected boolean isRemoveFragment = true;//是否移除了fragment 默认为true 移除了fragment

    protected Toast mToast;
    /**
     * Stays null until the first non-null addDisposable call; removeDisposable and dispose both
     * accept the null case.
     */
    protected CompositeDisposable mCompositeSubscription;
    protected BaseActivity mActivity;
    protected NetworkChangedReceiver mNetworkChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //支持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Kept as a field so the toast helpers and subclasses can pass this screen as a Context.
        mActivity = this;

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A receiver registered on this activity has to be unregistered before the activity goes
        // away, or the system reports it as leaked.
        unregisterNetworkChangedReceiver();
        // Requests still running end with the screen, so no reply reaches its destroyed views.
        dispose();
    }

    private void unKeyguardLock() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("KeyguardLock");
        kl.disableKeyguard();
    }

    /**
     * 提示信息
     */
    public void showToast(String text) {
        try {
            // Each call builds a new toast and replaces mToast, so rapid calls each show their own
            // text instead of updating one toast.
            mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            try {
                // Resizing assumes the default toast view is a LinearLayout whose first child is
                // the TextView; any other or missing view fails here, is caught, and the toast
                // still shows at default size.
                LinearLayout layout = (LinearLayout) mToast.getView();
                TextView tv = (TextView) layout.getChildAt(0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 58);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mToast.setText(text);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(int resId) {
        // Unlike the String overload, this one reuses mToast once it exists, keeping its settings
        // and changing only the text; it has no outer try, so an invalid resource id propagates.
        if (mToast == null) {
            mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            try {
                LinearLayout layout = (LinearLayout) mToast.getView();
                TextView tv = (TextView) layout.getChildAt(0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 58);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mToast.setText(resId);
        mToast.show();
    }

    /**
     * 添加fragment
     *
     * @param resId    布局id
     * @param fragment 要显示的fragment
     */
    public void addFragment(@IdRes int resId, Fragment fragment) {
        // FragmentManager rejects adding a fragment that is already added, so the guard turns that
        // case into a no-op.
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        isRemoveFragment = false;
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost that it may be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().add(resId, fragment).commitAllowingStateLoss();
    }

    /**
     * 移除fragment
     *
     * @param fragment 要移除的fragment
     */
    public void removeFragment(Fragment fragment) {
        // Remove, show and hide act only on fragments currently added; replace checks only for
        // null.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        isRemoveFragment = true;
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * 显示fragment
     *
     * @param fragment 要显示的fragment
     */
    public void showFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    /**
     * 替换fragment
     */
    public void replaceFragment(@IdRes int id, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(id, fragment).commitAllowingStateLoss();
    }

    /**
     * 隐藏fragment
     *
     * @param fragment 要隐藏的fragment
     */
    public void hideFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    protected boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    protected boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    protected boolean isNullList(List list) {
        return list == null || list.isEmpty();
    }

    protected boolean isNotNullList(List list) {
        return list != null && !list.isEmpty();
    }


    /**
     * 启动activity
     *
     * @param clazz 启动的activity字节码
     */
    public void jump2Activity(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 启动activity
     *
     * @param clazz       启动的activity字节码
     * @param requestCode 请求码
     */
    protected void jump2Activity(Class clazz, int requestCode) {
        // The result is delivered to this activity's onActivityResult under the given requestCode.
        startActivityForResult(new Intent(this, clazz), requestCode);
    }

    /**
     * 启动activity
     *
     * @param intent 启动的activity的intent
     */
    protected void jump2Activity(Intent intent) {
        startActivity(intent);
    }

    /**
     * 启动activity
     *
     * @param intent      启动的activity的intent
     * @param requestCode 请求码
     */
    protected void jump2Activity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }


    /**
     * Null is ignored, and the container is created on the first real subscription, so a screen
     * that never subscribes allocates none.
     */
    public void addDisposable(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeDisposable();
        }
        mCompositeSubscription.add(disposable);
    }


    public void removeDisposable(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        if (mCompositeSubscription != null) {
            // CompositeDisposable.remove also disposes the item it removes, so the subscription
            // stops here rather than just leaving the container.
            mCompositeSubscription.remove(disposable);
        }
    }

    public void dispose() {
        if (mCompositeSubscription != null && mCompositeSubscription.size() > 0) {
            // clear disposes everything but keeps the container usable, so later addDisposable
            // calls still work.
            mCompositeSubscription.clear();
        }
    }

    /**
     * 注册网络变化监听
     */
    protected void registerNetReceiver(NetworkChangedReceiver.PlayerNetEvent playerNetEvent) {
        // Each call creates and registers a new receiver and overwrites the field; onDestroy
        // unregisters only the receiver held here.
        mNetworkChangedReceiver = new NetworkChangedReceiver();
        IntentFilter filter = new IntentFilter();
        // Only connectivity change broadcasts reach the receiver.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangedReceiver, filter);
        mNetworkChangedReceiver.setPlayerNetEvent(playerNetEvent);
    }

    /**
     * 取消监听
     */
    private void unregisterNetworkChangedReceiver() {
        // The field is null when registerNetReceiver was never called, and then nothing is
        // unregistered.
        if (mNetworkChangedReceiver != null) {
            unregisterReceiver(mNetworkChangedReceiver);
        }
    }
}
