/*
 * Checks the WeChat QR sign-in screen (WXLoginActivity) and the home screen's login entry under
 * Robolectric, against the local backend. openQrScreen collects the SDK's AsyncTask work in a list
 * instead of running it and stops the auth. Each test then calls onAuthGotQrcode and onAuthFinish
 * itself and checks the toast, whether the screen finishes, and UserInfo's openid. LoginEventBus
 * posts are counted in logins only while this instance is registered, which only the QR login test
 * does.
 */
package com.torvoto.ivyleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdatia.datasdk.model.UserInfo;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.torvoto.ivyleague.event.LoginEventBus;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * WeChat QR sign-in from the home screen. WeChat's servers are out of reach, so the test plays
 * WeChat's part through the screen's OAuthListener methods; the code "code_NAME" stands for the
 * WeChat user NAME at the backend stand-in's WeChat API. Native graphics decode images for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXLoginTest extends AppTest {
    /**
     * Counts the LoginEventBus posts seen while registered; the QR login test expects exactly one.
     */
    private int logins;

    @Subscribe
    public void onLogin(LoginEventBus event) {
        logins++;
    }

    /**
     * Opens the QR screen once the backend's signature has started the SDK's request to WeChat's
     * servers, and stops that request before it runs: the test answers for WeChat.
     */
    private static WXLoginActivity openQrScreen(Intent intent) {
        List<Runnable> wechat = new ArrayList<>();
        // overrideExecutor adds AsyncTask work to the list instead of running it, so a non-empty
        // list shows that the request was started but not run.
        ShadowPausedAsyncTask.overrideExecutor(wechat::add);
        // Reset first so that the null check below sees only toasts raised while this screen was
        // opening.
        ShadowToast.reset();
        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class, intent).setup().get();
        waitFor(() -> !wechat.isEmpty());
        // The test fails unless the SDK reports that it stopped an auth.
        assertTrue(DiffDevOAuthFactory.getDiffDevOAuth().stopAuth());
        assertFalse(login.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        return login;
    }

    private static Bitmap qrShown(WXLoginActivity login) {
        // This condition is true at once and is there only for what waitFor does before checking,
        // so the image set by onAuthGotQrcode is in place when it is read.
        waitFor(() -> true);
        // The casts require a BitmapDrawable in the ImageView, both for a decoded QR code and for
        // the placeholder.
        return ((BitmapDrawable) ((ImageView) login.findViewById(R.id.imgQrcode)).getDrawable()).getBitmap();
    }

    /**
     * Opens a stream to a path on the local backend on port 18080.
     */
    private static InputStream get(String path) throws Exception {
        return new URL("http://127.0.0.1:18080/" + path).openStream();
    }

    @Test
    public void qrLoginBindsTheWeChatUserAndHomeShowsMemberCentre() throws Exception {
        // Registered before the home screen starts, so the login post from the QR screen is
        // counted.
        EventBus.getDefault().register(this);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        TextView label = main.findViewById(R.id.tv_login);
        // Waits until the app holds a user id of its own; the label must still be the login prompt
        // at that point.
        waitFor(() -> !TextUtils.isEmpty(UserInfo.getInstance().id));
        assertEquals("登录", label.getText().toString());
        main.findViewById(R.id.rfl_login).performClick();
        // The QR screen is opened with the Intent the home screen started, so it gets the same
        // extras.
        WXLoginActivity login = openQrScreen(shadowOf(main).getNextStartedActivity());

        byte[] qr;
        try (InputStream in = get("img/qrcode.png")) {
            qr = in.readAllBytes();
        }
        login.onAuthGotQrcode("", qr);
        // Native graphics decode the real PNG, so sameAs compares the shown bitmap pixel by pixel
        // with a fresh decode of the same bytes.
        assertTrue(qrShown(login).sameAs(BitmapFactory.decodeByteArray(qr, 0, qr.length)));

        login.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code_ann");
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("openid_ann", UserInfo.getInstance().openid);
        assertEquals(1, logins);
        EventBus.getDefault().unregister(this);
        // A second login for the same device id reads back what the backend stored, which shows
        // that the binding is kept by the backend and not only in UserInfo.
        JsonObject user = new JsonParser().parse(new InputStreamReader(get("api.php?mod=baba&ac=login&diu="
                + SharedPreferencesUtils.loadDeviceId(main)), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        assertEquals(UserInfo.getInstance().id, user.get("id").getAsString());
        assertEquals("openid_ann", user.get("openid").getAsString());
        assertEquals("微信用户ann", user.get("nickname").getAsString());

        // The label changes only after the login, so the test waits for it instead of reading it
        // at once.
        waitFor(() -> "会员中心".equals(label.getText().toString()));
        main.findViewById(R.id.rfl_login).performClick();
        assertEquals(MineCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.pause().stop().destroy();
    }

    @Test
    public void cancelAndOtherCodesSayWhyAndKeepTheScreen() {
        // With a null Intent, Robolectric builds a default one, so the screen opens without
        // extras.
        WXLoginActivity login = openQrScreen(null);
        login.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        // Every OAuthErrCode other than OK and Cancel is tried, so a value added to the enum must
        // also give the generic failure toast.
        for (OAuthErrCode code : OAuthErrCode.values()) {
            if (code != OAuthErrCode.WechatAuth_Err_OK && code != OAuthErrCode.WechatAuth_Err_Cancel) {
                // Reset for each code so that every assertion sees a toast raised for that code,
                // not one left over from an earlier code with the same text.
                ShadowToast.reset();
                login.onAuthFinish(code, null);
                assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
            }
        }
        waitFor(() -> true);
        assertFalse(login.isFinishing());
        // None of these answers binds WeChat, so openid must still be empty.
        assertTrue(TextUtils.isEmpty(UserInfo.getInstance().openid));
    }

    @Test
    public void withoutImageBytesThePlaceholderShowsAndUnreadableBytesClose() {
        WXLoginActivity login = openQrScreen(null);
        // null and zero-length bytes both take the placeholder path. The view is cleared first, so
        // any placeholder seen must come from this call.
        for (byte[] none : new byte[][]{null, new byte[0]}) {
            ((ImageView) login.findViewById(R.id.imgQrcode)).setImageDrawable(null);
            login.onAuthGotQrcode("", none);
            assertTrue(qrShown(login).sameAs(BitmapFactory.decodeResource(login.getResources(), R.drawable.ic_launcher_background)));
        }
        // Bytes that do not decode as an image close the screen with a retry toast instead of
        // showing the placeholder.
        login.onAuthGotQrcode("", "no image".getBytes(StandardCharsets.UTF_8));
        assertEquals("授权失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedRequestsSaySoAndCloseTheScreen() {
        // A code WeChat does not know: its errmsg shows and nothing is bound.
        WXLoginActivity login = openQrScreen(null);
        // The backend's WeChat API answers this unknown code with an error, and its errmsg text
        // becomes the toast.
        login.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "expired");
        waitFor(login::isFinishing);
        assertEquals("invalid code", ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(UserInfo.getInstance().openid));

        // The WeChat API unreachable after the QR code, then the backend unreachable for the signature.
        WXLoginActivity offline = openQrScreen(null);
        // Stopping the backend after the QR screen has opened makes the code exchange fail, and
        // the toast carries the connection error, which names the backend's host and port.
        server.stop();
        offline.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code_ann");
        waitFor(offline::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:18080"));
        // Built directly, not through openQrScreen, whose checks expect a started request and a
        // screen that stays open.
        WXLoginActivity noSignature = Robolectric.buildActivity(WXLoginActivity.class).setup().get();
        waitFor(noSignature::isFinishing);
        assertEquals("获取二维码失败，请退出重试", ShadowToast.getTextOfLatestToast());
        // Restarted on the same port and stored back in the inherited server field, so the field
        // again refers to a running server.
        server = BackendServer.start(18080);
    }
}
