package com.torvoto.ivyleague.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.BuildConfig;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.WXAccessTokenModel;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat web sign-in after the QR scan: on a worker thread it trades the auth code for an access
 * token, then reads the WeChat user, and posts each step to the login screen's handler: 3 with
 * "tokenmodel", 4 with "userinfo", or the step's number with only "errmsg" when WeChat refuses;
 * a failed call posts 273 with its message, or 272 (close) when it has none.
 */
public class WeiXinUtils {
    // The app's WeChat credentials; placeholders that the WeChat API stand-in accepts.
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private final Handler mHandler;
    private final OkHttpClient mClient = new OkHttpClient();
    private final Gson mGson = new Gson();

    public WeiXinUtils(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public void getUserInfo(final String authCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject token = get("sns/oauth2/access_token", "appid", WX_APP_ID, "secret", WX_APP_SECRET,
                            "code", authCode, "grant_type", "authorization_code");
                    if (post(3, "tokenmodel", token, WXAccessTokenModel.class)) {
                        JsonObject user = get("sns/userinfo", "access_token", token.get("access_token").getAsString(),
                                "openid", token.get("openid").getAsString());
                        post(4, "userinfo", user, UserInfo.class);
                    }
                } catch (Exception e) {
                    Bundle data = new Bundle();
                    data.putString("errmsg", e.getMessage());
                    send(TextUtils.isEmpty(e.getMessage()) ? 272 : 273, data);
                }
            }
        }).start();
    }

    /**
     * GET {WX_API_URL}path?name=value&...; the API answers bare JSON.
     */
    private JsonObject get(String path, String... params) throws IOException {
        HttpUrl.Builder url = HttpUrl.parse(BuildConfig.WX_API_URL).newBuilder().addPathSegments(path);
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        try (Response response = mClient.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            return mGson.fromJson(response.body().string(), JsonObject.class);
        }
    }

    /**
     * Posts the reply as the given model, or its errmsg when it carries a non-zero errcode;
     * true when the reply was a success.
     */
    private boolean post(int what, String key, JsonObject reply, Class<? extends Serializable> type) {
        Bundle data = new Bundle();
        boolean success = !reply.has("errcode") || reply.get("errcode").getAsInt() == 0;
        if (success) {
            data.putSerializable(key, mGson.fromJson(reply, type));
        } else {
            data.putString("errmsg", reply.get("errmsg").getAsString());
        }
        send(what, data);
        return success;
    }

    private void send(int what, Bundle data) {
        Message msg = mHandler.obtainMessage(what);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
