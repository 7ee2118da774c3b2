/*
 * Runs WeChat QR-code login for a screen that has no WeChat app. It asks the backend for a
 * signature, starts a DiffDevOAuth session with it, and shows the QR image from the SDK callback.
 * When a code is granted, WeiXinUtils exchanges it and reports back through mHandler messages. A
 * user-info message makes bindUser send the profile to the backend, store the result and post a
 * LoginEventBus. Failures show a toast and usually close the screen, and onDestroy ends the
 * session.
 */
package com.torvoto.ivyleague;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.event.LoginEventBus;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.torvoto.ivyleague.utils.WeiXinUtils;
import com.owen.tvrecyclerview.utils.Loger;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.WXAccessTokenModel;
import com.ixdatia.datasdk.model.WXSignatureModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;
import com.ixdatia.datasdk.utils.MD5Utils;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录Activity
 */
public class WXLoginActivity extends BaseActivity implements OAuthListener {

    String TAG = getClass().getSimpleName();
    private IDiffDevOAuth oauth;
    private ImageView mImageQrcode;
    private WeiXinUtils weiXinUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxlogin);
        // The bindUser callbacks use mActivity as the context for saving preferences.
        mActivity = this;
        mImageQrcode = findViewById(R.id.imgQrcode);
        oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        // mHandler is a field initializer, so it already exists when onCreate passes it here.
        weiXinUtils = new WeiXinUtils(this, mHandler);
        auth();
    }

    private void auth() {
        // A null model on success is handled like a request failure: toast, then finish.
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().getSignature(), new RxCallback<WXSignatureModel>() {
            @Override
            public void onSuccess(WXSignatureModel model, CallbackListener.EntityBody header) {
                if (model != null) {
                    setOauth(model);
                } else {
                    showToast("获取二维码失败，请退出重试");
                    finish();
                }
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                showToast("获取二维码失败，请退出重试");
                finish();
            }
        });
    }

    private void setOauth(WXSignatureModel model) {
        // Stops any earlier session and drops its listeners first, so only this activity receives
        // callbacks from the new auth.
        oauth.stopAuth();
        oauth.removeAllListeners();

        boolean authRet = oauth.auth(model.getAppid(), model.getScope(), model.getNoncestr(), model.getTimestamp(), model.getSign(), this);
        // The return value is only logged; a false result does not close the screen.
        Log.e(TAG, "authRet = " + authRet);

    }

    @Override
    public void onQrcodeScanned() {
        Log.e(TAG, "onQrcodeScanned: -------");
    }

    @Override
    public void onAuthGotQrcode(String s, byte[] bytes) {
        Log.e(TAG, "onAuthGotQrcode: ------ " + (bytes == null ? 0 : bytes.length));
        try {
            if (bytes != null && bytes.length > 0) {
                // decodeByteArray can return null for bad data; the resulting exception falls into
                // the catch, which closes the screen.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                Loger.d("bitmap:" + bitmap.getHeight() + "*" + bitmap.getWidth());
                // Posting to the view applies the bitmap on the UI thread, whichever thread the
                // SDK calls back on.
                mImageQrcode.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageQrcode.setImageBitmap(bitmap);
                    }
                });
            } else {
                // Empty QR data shows a placeholder drawable instead of leaving the old image.
                mImageQrcode.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageQrcode.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background));
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            showToast("授权失败，请重试");
            finish();
        }
    }

    @Override
    public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
        Log.e(TAG, "onAuthFinish: ------- authCode = " + authCode + "  code = " + oAuthErrCode.getCode());
        int subCode = oAuthErrCode.getCode();
        // Code 0 means success and starts the token and user-info exchange. Code -4 gets its own
        // message and any other code a generic one. Neither closes the screen.
        if (subCode == 0) {
            weiXinUtils.getUserInfo(authCode);
        } else if (subCode == -4) {
            Toast.makeText(this, "取消授权", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * WeiXinUtils sends its results here keyed by msg.what.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: // access token
                    // The token is only logged here. A missing model shows the sender's errmsg and
                    // closes.
                    if (msg.getData().getSerializable("tokenmodel") != null) {
                        WXAccessTokenModel model = (WXAccessTokenModel) msg.getData().getSerializable("tokenmodel");
                        Log.e(TAG, "handleMessage: ---- CODE_GET_ACCESS_TOKEN_CODE = " + model.getAccess_token());
                    } else {
                        Toast.makeText(WXLoginActivity.this, msg.getData().getString("errmsg"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                case 4: // user info
                    if (msg.getData().getSerializable("userinfo") != null) {
                        UserInfo model = (UserInfo) msg.getData().getSerializable("userinfo");
                        // A present user-info model goes on to the backend bind step.
                        bindUser(model);
                    } else {
                        Toast.makeText(WXLoginActivity.this, msg.getData().getString("errmsg"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;

                case 272:
                    finish();
                    break;

                case 273:
                    // An empty errmsg leaves the screen open.
                    if (!TextUtils.isEmpty(msg.getData().getString("errmsg"))) {
                        Toast.makeText(WXLoginActivity.this, msg.getData().getString("errmsg"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
            }
        }
    };
    private String nonceStr = "noncestr"; // 32

    private String genNonceStr() {
        // Hashes the fixed prefix, a random int in [0, 10000) seeded with the clock, and the
        // current milliseconds. It keeps the result in nonceStr and returns it.
        nonceStr = MD5Utils.getMD5("YOUR_WX_APP_ID" + new Random(System.currentTimeMillis()).nextInt(10000) + System.currentTimeMillis());

        return nonceStr;
    }

    String timestamp = "";

    private String genTimestamp() {
        // Milliseconds since the epoch, as text, stored in the field and returned.
        timestamp = System.currentTimeMillis() + "";
        return timestamp;
    }

    private void bindUser(UserInfo user) {
        HashMapFilterNull<String, Object> params = new HashMapFilterNull<>();
        // WeChat's nickname and headimgurl are sent as the backend's name and avatar.
        params.put("openid", user.openid);
        params.put("unionid", user.unionid);
        params.put("name", user.nickname);
        params.put("avatar", user.headimgurl);
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().bindUser(params), new RxCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo model, CallbackListener.EntityBody header) {
                if (model != null) {
                    // The user is stored in memory and in preferences, with its uid, before the
                    // login event is posted.
                    UserInfo.cloneUser(model);
                    SharedPreferencesUtils.saveUserInfo(mActivity, UserInfo.toJson(model));
                    SharedPreferencesUtils.saveUID(mActivity, model.id);
                    showToast("登录成功");
                    EventBus.getDefault().post(new LoginEventBus());
                } else
                    showToast("登录失败，请重试-1");
                // Finishes in both branches, so a null reply also closes the screen after its
                // toast.
                finish();
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                showToast(msg);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the session and removing listeners keeps late SDK callbacks from reaching the
        // destroyed activity.
        oauth.stopAuth();
        oauth.removeAllListeners();
    }
}
