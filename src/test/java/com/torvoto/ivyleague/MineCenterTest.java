/*
 * Covers the member centre, logout, orders, favourites and watch history, each against the local
 * server. The bind helper logs a device in on the server and optionally binds WeChat as
 * openid_<name>; home then starts MainActivity as that device and stores its controller in main,
 * which closeHome destroys after every test, so each test has to call home. The list, empty and
 * item helpers wait for asynchronous loads, click reports the started screen's short class name
 * and rid, and play runs the player until the watch history reaches a given size.
 */
package com.torvoto.ivyleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** Member centre, logout, orders, favourites and watch history. */
@RunWith(RobolectricTestRunner.class)
public class MineCenterTest extends AppTest {
    /**
     * Set only by home(); closeHome destroys it after each test.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeHome() {
        main.pause().stop().destroy();
    }

    private static JsonElement api(String query) throws Exception {
        return new JsonParser().parse(new InputStreamReader(new URL("http://127.0.0.1:18080/api.php?mod=baba&"
                + query).openStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
    }

    /**
     * Returns the uid from the login reply; a non-null wechat name binds openid "openid_" plus
     * that name on the server, so "tom" gives openid_tom.
     */
    private static String bind(String diu, String wechat) throws Exception {
        String uid = api("ac=login&diu=" + diu).getAsJsonObject().get("id").getAsString();
        if (wechat != null) {
            api("ac=bind_user&uid=" + uid + "&openid=openid_" + wechat + "&name=" + wechat);
        }
        return uid;
    }

    /**
     * The server-side login and binding happen before the app starts, so the app's own login
     * already sees them; the wait ends once the app holds that uid.
     */
    private String home(String diu, String wechat) throws Exception {
        String uid = bind(diu, wechat);
        SharedPreferencesUtils.saveDeviceId(RuntimeEnvironment.getApplication(), diu);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> uid.equals(UserInfo.getInstance().id));
        return uid;
    }

    /**
     * With a null intent, Robolectric builds a default intent for the class.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the empty-state view to appear and returns its text.
     */
    private static String empty(Activity activity) {
        View empty = activity.findViewById(R.id.tv_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        return ((TextView) empty).getText().toString();
    }

    /**
     * Waits for the exact count, so a list that loads more or fewer items times out.
     */
    private static RecyclerView list(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(HomeTest.bind(list, i), R.id.tv_title));
        }
        return titles;
    }

    private static List<String> titles(JsonArray items) {
        List<String> titles = new ArrayList<>();
        items.forEach(e -> titles.add(e.getAsJsonObject().get("title").getAsString()));
        return titles;
    }

    /**
     * Unlike HomeTest.bind, this needs a real laid-out holder, so that focus and clicks act on the
     * list's own child; it scrolls there first and waits for the layout.
     */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Peeks so the wait does not consume the intent, then takes it; the result looks like
     * ".ReadyPlayActivity 103".
     */
    private static String click(Activity activity, RecyclerView list, int position) {
        item(list, position).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + ((VideoModel) intent.getSerializableExtra("datas")).rid;
    }

    /**
     * Logout goes through a confirmation dialog, and its confirm button is pressed here.
     */
    private static void logout(Activity mine) {
        mine.findViewById(R.id.iv_mine_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
    }

    /**
     * The resource id that the VIP icon's drawable was loaded from.
     */
    private static int vipIcon(Activity mine) {
        return shadowOf(((ImageView) mine.findViewById(R.id.iv_mine_vip)).getDrawable()).getCreatedFromResId();
    }

    /** Plays full screen; frames run only as the clock moves. */
    private static void play(int rid, int count) {
        VideoModel video = new VideoModel();
        video.rid = rid;
        // Unpaused again at the end, so later tests draw frames normally.
        ShadowChoreographer.setPaused(true);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("datas", video)).setup();
        waitFor(() -> {
            // Each pass advances the main looper's clock by half a second, which lets playback
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // listWatchHistory is a static list filled by loadWatchHistory, so it is reloaded on
            // each pass to see what the player has saved.
            SharedPreferencesUtils.loadWatchHistory(RuntimeEnvironment.getApplication());
            return SharedPreferencesUtils.listWatchHistory.size() == count;
        });
        player.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        // Lets the work queued by the destroy and the unpause run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A VIP member bound as "tom" sees "会员中心" on home; the centre shows the name and the VIP icon
     * and has three entries that open orders, favourites and history; logout finishes the centre,
     * resets the home label and clears the openid on the server.
     */
    @Test
    public void memberCentre() throws Exception {
        member("member-tv", 30);
        home("member-tv", "tom");
        View home = main.get().getWindow().getDecorView();
        assertEquals("会员中心", text(home, R.id.tv_login));
        home.findViewById(R.id.rfl_login).performClick();
        MineCenterActivity mine = open(MineCenterActivity.class, shadowOf(main.get()).getNextStartedActivity());
        assertEquals("tom", text(mine.getWindow().getDecorView(), R.id.tv_mine_name));
        assertEquals(R.drawable.icon_mine_vips, vipIcon(mine));
        RecyclerView entries = mine.findViewById(R.id.rv_mine_center);
        String[] labels = {"我的订购 .MyOrderActivity", "我的收藏 .CollectActivity", "播放历史 .HistoryActivity"};
        assertEquals(3, entries.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View entry = HomeTest.bind(entries, i);
            // Each entry's icon loads asynchronously, so the click waits for it.
            waitFor(() -> ((ImageView) entry.findViewById(R.id.iv_mine_button)).getDrawable() != null);
            entry.performClick();
            assertEquals(labels[i], text(entry, R.id.tv_mine_button) + " "
                    + shadowOf(mine).getNextStartedActivity().getComponent().getShortClassName());
        }

        logout(mine);
        waitFor(mine::isFinishing);
        assertEquals("退出登录", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "登录".equals(text(home, R.id.tv_login)));
        // A fresh server login for the same device now reports an empty openid.
        assertEquals("", api("ac=login&diu=member-tv").getAsJsonObject().get("openid").getAsString());
    }

    /**
     * A user without VIP days sees the plain VIP icon; once the same WeChat is bound on another
     * device, logout fails with a toast, the centre stays open and the local user keeps its uid
     * and openid.
     */
    @Test
    public void noVipIconAndFailedLogout() throws Exception {
        String uid = home("tv-plain", "ann");
        MineCenterActivity mine = open(MineCenterActivity.class, null);
        assertEquals(R.drawable.icon_mine_vip, vipIcon(mine));
        bind("tv-other", "ann"); // WeChat now bound on another TV
        logout(mine);
        waitFor(() -> "未登录微信".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mine.isFinishing());
        assertEquals(uid + " openid_ann", UserInfo.getInstance().id + " " + UserInfo.getInstance().openid);
    }

    /**
     * The empty state shows first; after two favourites, the list follows fav_list's order and
     * times, and its second row is rid 103, so the later favourite, 107, comes first.
     */
    @Test
    public void collection() throws Exception {
        String uid = home("tv-fav", null);
        CollectActivity none = open(CollectActivity.class, null);
        assertEquals("暂无收藏", empty(none));
        assertEquals(View.GONE, none.findViewById(R.id.rv_collect_list).getVisibility());

        api("ac=fav&uid=" + uid + "&rid=103");
        api("ac=fav&uid=" + uid + "&rid=107");
        JsonArray favs = api("ac=fav_list&page=1&uid=" + uid).getAsJsonArray();
        CollectActivity collect = open(CollectActivity.class, null);
        RecyclerView list = list(collect, R.id.rv_collect_list, 2);
        assertEquals(titles(favs), titles(list));
        assertEquals(favs.get(1).getAsJsonObject().get("fav_time").getAsString(),
                text(HomeTest.bind(list, 1), R.id.tv_time));
        assertEquals(".ReadyPlayActivity 103", click(collect, list, 1));
    }

    @Test
    public void collectionPagingStopsAfterAnEmptyPage() throws Exception {
        // With twelve favourites, the first page holds ten, focusing row 9 loads the other two,
        // and focusing row 11 asks for a third page, which comes back empty.
        String uid = home("tv-many", null);
        for (int rid = 101; rid <= 112; rid++) {
            api("ac=fav&uid=" + uid + "&rid=" + rid);
        }
        CollectActivity collect = open(CollectActivity.class, null);
        RecyclerView list = list(collect, R.id.rv_collect_list, 10);
        item(list, 9).requestFocus();
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        item(list, 11).requestFocus();
        // An empty third page: no empty text, no more requests.
        waitFor(() -> !((TvRecyclerView) list).hasMoreData());
        assertEquals(View.GONE, collect.findViewById(R.id.tv_empty).getVisibility());
        // With the server down, a further request would fail and raise a toast; none appears, so
        // no request is made once hasMoreData is false.
        server.stop();
        item(list, 10).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Started again so that the server field holds a running server when AppTest stops it.
        server = BackendServer.start(18080);
    }

    @Test
    public void ordersListTheBoughtSeriesLastBoughtFirst() throws Exception {
        String uid = home("tv-order", null);
        // Called after home() because the orders screen reads the bought series only when it
        // opens; the first row opens 106.
        member("tv-order", 0, 103, 106);
        MyOrderActivity orders = open(MyOrderActivity.class, null);
        RecyclerView list = list(orders, R.id.rv_collect_list, 2);
        assertEquals(titles(api("ac=get_order_product&page=1&uid=" + uid).getAsJsonArray()), titles(list));
        assertEquals(".ReadyPlayActivity 106", click(orders, list, 0));
    }

    @Test
    public void historyOfThePlayer() throws Exception {
        home("tv-history", "kim");
        // Every media source reports 60 seconds of duration and no preparation delay, so playback
        // can run and be recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // 107 is played before 105, so the history lists 105 first; 105, which has weeks, opens
        // the week screen, and 107 opens the player.
        play(107, 1);
        play(105, 2);
        HistoryActivity history = open(HistoryActivity.class, null);
        RecyclerView list = list(history, R.id.rv_history_list, 2);
        JsonArray played = new JsonArray();
        played.add(api("ac=get_resource_url&rid=105"));
        played.add(api("ac=get_resource_url&rid=107"));
        assertEquals(titles(played), titles(list));
        assertEquals(".CycleCoursesActivity 105", click(history, list, 0));
        assertEquals(".PlayerActivity 107", click(history, list, 1));
    }

    @Test
    public void historyKeepsTheNewestThirtyOnceEachAndReloadsOnReturn() throws Exception {
        home("tv-long", null);
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        assertEquals("暂无播放历史", empty(controller.get()));

        JsonArray items = api("ac=get_child&page=1&rid=101").getAsJsonObject().getAsJsonArray("list");
        for (int i = 0; i < 33; i++) {
            // Puts items 0 to 31 of rid 101's first page and then item 4 again, so item 4 is the
            // newest entry.
            SharedPreferencesUtils.putWatchHistory(items.get(i < 32 ? i : 4).toString());
        }
        // The newest thirty, each once.
        List<String> expected = new ArrayList<>();
        // Newest first and without repeats, the history reads 4, 31, 30 … 5, 3, 2, which is thirty
        // entries. In the list built here, 31 down to 2, item 4 sits at index 31 - 4 = 27, so it
        // is moved to the front.
        for (int i = 31; i > 1; i--) {
            expected.add(titles(items).get(i));
        }
        expected.add(0, expected.remove(27));
        // Stopping and restarting the activity stands for a return to the screen, after which the
        // list has to show the new history.
        controller.pause().stop().restart().start().resume();
        RecyclerView list = list(controller.get(), R.id.rv_history_list, 30);
        assertEquals(View.GONE, controller.get().findViewById(R.id.tv_empty).getVisibility());
        assertEquals(expected, titles(list));
        assertEquals(".ReadyPlayActivity 101", click(controller.get(), list, 0));
    }
}
