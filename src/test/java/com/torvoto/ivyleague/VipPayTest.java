/*
 * Drives the VIP page (NewMineActivity) under Robolectric against the local backend, once for each
 * pay channel, which is chosen through GlobalApplication.umeng_channel or through a manifest
 * meta-data entry. Each test first signs a device in with the backend's login and bind_user calls
 * and copies that user into UserInfo. It then opens the page, waits for the product list to be
 * laid out and clicks the first visible product. Last, it checks what the channel's pay path
 * produces: an Intent for another activity, a toast, or a trade JSON sent to a bound user-centre
 * service. PayEventBus posts collect in paid and the service's trade strings in trades; JUnit
 * makes a new instance for each test, so both lists start empty.
 */
package com.torvoto.ivyleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdatia.datasdk.model.UserInfo;
import com.tcl.usercenter.aidl.UserCenterStandIn;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.event.PayEventBus;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The VIP page: the user, the products, and a purchase on each channel's pay service. */
@RunWith(RobolectricTestRunner.class)
public class VipPayTest extends AppTest {
    /**
     * Holds every PayEventBus posted while this instance is registered with the default EventBus.
     * Only the damai test registers, so this list stays empty elsewhere.
     */
    private final List<PayEventBus> paid = new ArrayList<>();
    /**
     * Holds the tradeInfo strings the leiniao user-centre service received, in call order: index 0
     * from the VIP page and index 1 from PayMiddleUtils.
     */
    private final List<String> trades = new ArrayList<>();

    /**
     * EventBus finds this method through the annotation once register(this) runs, so it must stay
     * public with the event type as its only parameter.
     */
    @Subscribe
    public void onPay(PayEventBus event) {
        paid.add(event);
    }

    /** The channel name_id a build of the xiaomi channel with ID 12 carries in its manifest. */
    public static class Xiaomi12 extends GlobalApplication {
        @Override
        public void onCreate() {
            // The meta-data must be in place before super.onCreate() below, because the xiaomi
            // test expects GlobalApplication to turn "xiaomi_12" into umeng_channel "xiaomi" and
            // umeng_channel_ID "12".
            Bundle meta = new Bundle();
            meta.putString("UMENG_CHANNEL", "xiaomi_12");
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData = meta;
            super.onCreate();
        }
    }

    /**
     * Appends the caller's query after mod=baba& with nothing URL-encoded, so values must be plain
     * text, and returns only the "data" object of the JSON answer. For example,
     * api("ac=login&diu=tv-damai") logs in that device.
     */
    static JsonObject api(String query) throws Exception {
        return new JsonParser().parse(new InputStreamReader(new URL("http://127.0.0.1:18080/api.php?mod=baba&"
                + query).openStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
    }

    /** The device's user as the app holds it after logging in, bound to WeChat user wx (null: unbound). */
    static UserInfo signIn(String device, String wx) throws Exception {
        // Stored before the backend login so that the device id in preferences matches the one
        // logged in below.
        SharedPreferencesUtils.saveDeviceId(RuntimeEnvironment.getApplication(), device);
        JsonObject user = api("ac=login&diu=" + device);
        if (wx != null) {
            // The bind_user answer replaces the login answer, so its data must be a whole user
            // object. The openid sent is "openid_" plus wx, so wx "dad" gives openid_dad.
            user = api("ac=bind_user&uid=" + user.get("id").getAsString() + "&openid=openid_" + wx);
        }
        // The parsed user goes to UserInfo.cloneUser, and getInstance() then returns the user that
        // the tests compare against.
        UserInfo.cloneUser(new Gson().fromJson(user, UserInfo.class));
        return UserInfo.getInstance();
    }

    static NewMineActivity open() {
        // Robolectric's setup() takes the activity through create, start and resume before the
        // list is checked.
        NewMineActivity page = Robolectric.buildActivity(NewMineActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.list_vip);
        // A non-zero adapter count is not enough: buy() needs a laid-out child at index 0 to
        // click, so both counts must be above zero.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return page;
    }

    /**
     * Returns the tv_vip_nums label. Depending on the case, the tests expect "用户" plus the user
     * id, the bare device id, or an empty string.
     */
    static String shown(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_vip_nums)).getText().toString();
    }

    /** Clicks a product on screen and gives its backend entry. */
    static JsonObject buy(Activity page) throws Exception {
        RecyclerView list = page.findViewById(R.id.list_vip);
        // The first child on screen need not be adapter item 0, so its adapter position is read
        // before the click and used as the index into the backend's product array. This assumes
        // the page lists the products in the backend's order.
        int position = list.getChildAdapterPosition(list.getChildAt(0));
        list.getChildAt(0).performClick();
        return api("ac=get_product_list").getAsJsonArray("product").get(position).getAsJsonObject();
    }

    /**
     * A latest toast that is null (none since reset) or equal to before keeps the wait going. With
     * before "", the first non-empty toast ends it.
     */
    static String toastAfter(String before) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !before.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void damaiPurchaseGoesToCashPayAndAPaidAnswerReloadsThePage() throws Exception {
        // Sets the static channel field after the application has started, which selects damai's
        // pay path for the purchases below.
        GlobalApplication.umeng_channel = "damai";
        UserInfo user = signIn("tv-damai", "dad");
        NewMineActivity page = open();
        // A bound user is shown as "用户" followed by the user id.
        assertEquals("用户" + user.id, shown(page));
        // Registered only after the page has loaded, so only posts caused by the purchases are
        // counted. The finally block unregisters it so that a failed assertion does not leave this
        // instance on the shared default bus.
        EventBus.getDefault().register(this);
        try {
            ShadowActivity shadow = shadowOf(page);
            // A cancelled answer only tells its message; a paid one reloads the page (its text is
            // blanked first to see that) and posts PayEventBus.
            for (String code : new String[]{"E000001", "N000000"}) {
                JsonObject product = buy(page);
                // The pay Intent is started for a result. peek waits without consuming it, and get
                // then takes it off the queue, so the second round reads its own Intent.
                waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
                Intent pay = shadow.getNextStartedActivityForResult().intent;
                assertEquals("com.hiveview.pay.cashpay", pay.getAction());
                assertEquals(product.get("name").getAsString(), pay.getStringExtra("productName"));
                // price is in cents: 1990 becomes 1990 / 100.0 = 19.9, formatted as "19.90" for
                // cashAmt.
                assertEquals(String.format("%.2f", product.get("price").getAsInt() / 100.0), pay.getStringExtra("cashAmt"));
                assertEquals(product.get("days").getAsInt(), pay.getIntExtra("chargingDuration", 0));
                assertEquals("uid=" + user.id + "&channel=damai", pay.getStringExtra("appendAttr"));
                assertTrue(pay.getStringExtra("trade_no").startsWith("TD"));
                ((TextView) page.findViewById(R.id.tv_vip_nums)).setText("");
                // Hands the result back to the page's result handling. The JSON carries the code
                // and the message "结果" plus that code, and the page is expected to toast that
                // message unchanged.
                shadow.receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("payCashResult",
                        "{\"code\":\"" + code + "\",\"message\":\"结果" + code + "\"}"));
                assertEquals("结果" + code, ShadowToast.getTextOfLatestToast());
                // Advances the paused main looper by 600 ms so that any reload posted within that
                // delay has run. After E000001 the label must still be the blank set above.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                boolean ok = code.equals("N000000");
                assertEquals(ok ? "用户" + user.id : "", shown(page));
                // paid grows across both rounds: 0 after the cancelled answer and 1 after the paid
                // one.
                assertEquals(ok ? 1 : 0, paid.size());
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void kukaiAnswersUnpaidWithTheOrder() throws Exception {
        GlobalApplication.umeng_channel = "kukai";
        signIn("tv-kukai", "kim");
        NewMineActivity page = open();
        JsonObject product = buy(page);
        // The first non-empty toast after the click must start with the failure text and the "TD"
        // order number, and it must contain the product name.
        String toast = toastAfter("");
        assertTrue(toast, toast.startsWith("支付：失败\n订单号：TD"));
        assertTrue(toast, toast.contains(product.get("name").getAsString()));

        // Leaving: a channel that bound no user centre unbinds none, which Android would refuse.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // commitNow removes the fragment synchronously, so its teardown, including any
        // unbindService call that would now throw, has run before the registration check.
        page.getSupportFragmentManager().beginTransaction().remove(page.mMineFragment).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(page.mMineFragment));
    }

    @Test
    @Config(application = Xiaomi12.class)
    public void xiaomi12BuildPaysOnXiaomiWhichAnswersUnpaid() throws Exception {
        // Both values come from Xiaomi12's meta-data "xiaomi_12", split into a channel name and an
        // ID.
        assertEquals("xiaomi", GlobalApplication.umeng_channel);
        assertEquals("12", GlobalApplication.umeng_channel_ID);
        signIn("tv-xiaomi", "xia");
        NewMineActivity page = open();
        JsonObject product = buy(page);
        String toast = toastAfter("");
        assertTrue(toast, toast.startsWith("code:40000,message:"));
        // Here the price is the backend's raw integer, joined to the name by a full-width comma,
        // not the decimal amount that damai uses.
        assertTrue(toast, toast.contains(product.get("name").getAsString() + "，" + product.get("price").getAsInt()));
    }

    @Test
    public void unboundUserIsSentToWeChatLoginAndNoneFallsBackToTheResourceChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No channel is set in this test, so the channel must be the one taken from the
        // UMENG_CHANNEL string resource.
        assertEquals(context.getString(R.string.UMENG_CHANNEL), GlobalApplication.umeng_channel);
        signIn("tv-unbound", null);
        NewMineActivity page = open();
        // The user is signed in without wx and so has no openid. The click then ends in a prompt
        // and a start of WXLoginActivity instead of a payment.
        buy(page);
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity reads the queue of plain startActivity calls, which is separate
        // from the for-result queue used in the damai test.
        assertEquals(WXLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** A device without a login sees its id; once WIFI comes the member logs in and sees the VIP days. */
    @Test
    public void wifiLogsInAgainAndShowsTheVipDays() throws Exception {
        member("member-tv", 30);
        // Only the device id is stored. Unlike in signIn, UserInfo is not filled, so the page
        // first shows the bare device id.
        SharedPreferencesUtils.saveDeviceId(RuntimeEnvironment.getApplication(), "member-tv");
        NewMineActivity page = open();
        assertEquals("member-tv", shown(page));
        ConnectivityManager cm = page.getSystemService(ConnectivityManager.class);
        // A connected WIFI network is made the active one before the broadcast, so anything that
        // checks the connection type then sees WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED));
        // Sending the broadcast from the activity reaches receivers registered for
        // CONNECTIVITY_ACTION. The wait below passes once the label has turned into a user label.
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shown(page).startsWith("用户"));
        // The 30 days passed to member() appear as the remaining VIP days after the user id.
        assertEquals("用户" + UserInfo.getInstance().id + " 会员还有30天", shown(page));
    }

    /** The VIP page and a one-item purchase (PayMiddleUtils) on leiniao both pay through the TV's user centre. */
    @Test
    public void leiniaoPaysThroughTheUserCentreWhichAnswersUnpaid() throws Exception {
        GlobalApplication.umeng_channel = "leiniao";
        UserInfo user = signIn("tv-leiniao", "lei");
        // Robolectric answers a bindService call with an equal Intent (same action and package) by
        // connecting the component and binder given below.
        Intent bind = new Intent("com.tcl.usercenter.UserCenterService").setPackage("com.tcl.usercenter");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.tcl.usercenter", "com.tcl.usercenter.UserCenterService"), new UserCenterStandIn() {
                    @Override
                    public void userPayAndLogin(String clientId, String tradeInfo, String userInfo, String tag)
                            throws android.os.RemoteException {
                        // Records each tradeInfo before the parent's behaviour runs; the toast
                        // checked below shows that the parent answers unpaid.
                        trades.add(tradeInfo);
                        super.userPayAndLogin(clientId, tradeInfo, userInfo, tag);
                    }
                });
        NewMineActivity page = open();
        JsonObject product = buy(page);
        assertTrue(toastAfter("").startsWith("支付失败：onPayFail reason:未支付"));
        // trades.get(0) is the trade from the VIP page click, the first call the service received.
        JSONObject trade = new JSONObject(trades.get(0));
        assertEquals(product.get("name").getAsString(), trade.getString("product_name"));
        // total_amount carries the backend's integer price unchanged, read back as a long.
        assertEquals(product.get("price").getAsInt(), trade.getLong("total_amount"));
        assertEquals("{\"tduid\":\"" + user.id + "\"}", trade.getString("Thirduser_params"));
        // The toast ends with the out_trade_no sent in this trade, which ties the answer to this
        // order.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("tradeNo=" + trade.getString("out_trade_no")));

        // A series' buy button: the user centre (now signed in) gives the details and is asked to pay.
        new PayMiddleUtils().initPayMiddle(page, 103);
        // Two entries mean the second userPayAndLogin call has arrived. 103 is the resource id
        // whose get_child title must match product_name.
        waitFor(() -> trades.size() == 2);
        trade = new JSONObject(trades.get(1));
        assertEquals(api("ac=get_child&rid=103").getAsJsonObject("info").get("title").getAsString(), trade.getString("product_name"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("tradeNo=" + trade.getString("out_trade_no")));
    }
}
