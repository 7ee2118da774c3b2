package com.torvoto.ivyleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.event.PayEventBus;
import com.torvoto.ivyleague.player.MediaPlayerDelegate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.BackendServer;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The series screen: items, inline play, paging, favourites, loop mode, locked items. */
@RunWith(RobolectricTestRunner.class)
public class ReadyPlayTest extends AppTest {
    /**
     * Sources in the order the player asked for them; the last one is the item playing now.
     */
    private final List<DataSource> opened = new ArrayList<>();
    private final List<Throwable> crashes = new ArrayList<>();
    private final List<ActivityController<ReadyPlayActivity>> screens = new ArrayList<>();

    @Before
    public void device() {
        // Frames each 15 ms, sources of 10 s; an uncaught error ends the app.
        ShadowChoreographer.setPaused(true);
        // Every source gets 10 s of media with a 100 ms preparation delay and is recorded when it
        // is requested.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 100);
        });
        // Collects errors that would otherwise end the test thread; close() asserts that none
        // arrived.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void close() {
        for (ActivityController<ReadyPlayActivity> c : screens) {
            // Screens are destroyed before the handler is reset, so errors raised during teardown
            // are still collected.
            c.pause().stop().destroy();
        }
        Thread.currentThread().setUncaughtExceptionHandler(null);
        // Comparing against an empty list makes a failure message list the collected throwables.
        assertEquals(new ArrayList<>(), crashes);
    }

    static JsonElement api(String query) throws Exception {
        // The current user's id is sent with every request, so the user that signIn clones decides
        // what later calls see.
        return new JsonParser().parse(new InputStreamReader(new URL("http://127.0.0.1:18080/api.php?uid="
                + UserInfo.getInstance().id + "&mod=baba&ac=" + query).openStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("data");
    }

    static String get(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsString();
    }

    /**
     * A null wechat leaves the user unbound; otherwise the openid is derived from the given name.
     */
    static void signIn(String device, String wechat) throws Exception {
        JsonElement user = api("login&diu=" + device);
        if (wechat != null) {
            user = api("bind_user&openid=openid_" + wechat + "&uid=" + get(user, "id"));
        }
        UserInfo.cloneUser(new Gson().fromJson(user, UserInfo.class));
    }

    /** Opens the series as the home screen does; the host readies the video surface. */
    ReadyPlayActivity open(int rid) {
        VideoModel datas = new VideoModel();
        datas.rid = rid;
        // Picks the series' first item, for example rid 101 gives child_id 10101.
        datas.child_id = rid * 100 + 1;
        return open(new Intent(RuntimeEnvironment.getApplication(), ReadyPlayActivity.class).putExtra("datas", datas));
    }

    ReadyPlayActivity open(Intent intent) {
        // A user reaches one series at a time: the one before is gone, its requests and player with it.
        while (!screens.isEmpty()) {
            screens.remove(0).pause().stop().destroy();
        }
        ActivityController<ReadyPlayActivity> c = Robolectric.buildActivity(ReadyPlayActivity.class, intent).setup();
        screens.add(c);
        // Without a surface the inline video never starts, so it is supplied before waiting for
        // the list's adapter.
        surface(c.get());
        until(() -> list(c.get()).getAdapter() != null);
        return c.get();
    }

    /** The video's surface becomes available, as the host readies it. */
    static void surface(Activity a) {
        // The TextureView is taken as the first child of the video container.
        TextureView video = (TextureView) ((ViewGroup) a.findViewById(R.id.rfl_ready_video)).getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        video.setSurfaceTexture(surface);
        // Calls the listener directly at 480x270, as the host would when the surface becomes
        // ready.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 270);
    }

    static void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check runs one 15 ms frame first, so waiting also advances playback.
            play(15);
            return condition.getAsBoolean();
        });
    }

    static void play(long ms) {
        // Rounds up to whole 15 ms frames, so play(2000) runs 134 frames, which is 2010 ms.
        for (long t = 0; t < ms; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rv_ready_list);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void clickItem(Activity a, int position) {
        // Needs the item at that position to be bound; the click goes to its whole item view.
        list(a).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, and otherwise consumes the next started intent.
        return next == null ? null : next.getComponent().getClassName();
    }

    void assertPlays(int rid, int child) throws Exception {
        // Checks that the most recently opened source is the URL the backend gives for this item.
        String url = get(api("get_resource_url&rid=" + rid + "&child_id=" + child), "resource_url");
        assertEquals(DataSource.toDataSource(url), opened.get(opened.size() - 1));
    }

    @Test
    public void seriesListsPlaysAndKeepsTheFavourite() throws Exception {
        signIn("tv-anna", "anna");
        ReadyPlayActivity a = open(101);
        JsonElement info = api("get_child&rid=101").getAsJsonObject().get("info");
        JsonArray items = api("get_child&rid=101").getAsJsonObject().getAsJsonArray("list");
        assertEquals(get(info, "title"), text(a, R.id.tv_ready_title));
        assertEquals(get(info, "description"), text(a, R.id.tv_ready_subtitle));
        // The count text wraps info's total; the range below shows the first page of up to 50
        // items.
        assertEquals("\u89c6\u9891\u5217\u8868\uff08\u5171" + get(info, "total") + "\u96c6\uff09", text(a, R.id.tv_ready_list));
        assertEquals("1-50集", text(a, R.id.tv_ready_current));
        assertEquals("免费", ((TextView) HomeTest.bind(list(a), 0).findViewById(R.id.tv_ready_red)).getText());
        // Positions are shown one-based, so item 1 reads "2".
        assertEquals("2", ((TextView) HomeTest.bind(list(a), 1).findViewById(R.id.tv_ready_position)).getText());

        // The first item plays inline: cover, title, progress.
        until(() -> !opened.isEmpty());
        assertPlays(101, 10101);
        assertEquals(get(items.get(0), "title"), text(a, R.id.tv_ready_mp3_title));
        play(2000);
        assertTrue(shown(a, R.id.rfl_ready_pic));
        // Progress runs to 1000 over the 10 s item; after about 2010 ms, less the 100 ms
        // preparation, it is near 190, well above 150.
        assertTrue(((ProgressBar) a.findViewById(R.id.pb_ready_play)).getProgress() > 150);

        clickItem(a, 1);
        until(() -> opened.size() == 2);
        assertPlays(101, 10102);
        assertEquals(get(items.get(1), "title"), text(a, R.id.tv_ready_mp3_title));

        click(a, R.id.rl_ready_collect);
        until(() -> text(a, R.id.tv_ready_collect).equals("\u53d6\u6d88\u6536\u85cf"));
        // The backend's favourite list must reflect each toggle: 101 after adding, empty after
        // removing.
        assertEquals("101", get(api("fav_list").getAsJsonArray().get(0), "rid"));
        click(a, R.id.rl_ready_collect);
        until(() -> text(a, R.id.tv_ready_collect).equals("\u52a0\u5165\u6536\u85cf"));
        assertEquals(0, api("fav_list").getAsJsonArray().size());
    }

    @Test
    public void pageButtonsMoveTheRangeAndHideForOnePage() throws Exception {
        ReadyPlayActivity a = open(101);
        // A page that fails says so, and focus moving on asks for it again.
        until(() -> opened.size() == 1);
        // Stopping the server once the first source has opened makes the next page request fail
        // with a toast.
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        until(() -> ShadowToast.shownToastCount() > toasts);
        server = BackendServer.start(18080);
        list(a).findViewHolderForAdapterPosition(1).itemView.requestFocus();
        // Focus on item 1 asks for the page again, after which all 73 items are listed.
        until(() -> list(a).getAdapter().getItemCount() == 73);
        assertTrue(shown(a, R.id.tv_ready_next));
        int[] buttons = {R.id.tv_ready_next, R.id.tv_ready_next, R.id.tv_ready_previous, R.id.tv_ready_previous};
        // With 73 items there are two pages: a second "next" stays on 51-73 and a second
        // "previous" stays on 1-50.
        String[] ranges = {"51-73集", "51-73集", "1-50集", "1-50集"};
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            assertEquals(ranges[i], text(a, R.id.tv_ready_current));
        }

        // Series 111 fits in one page, so the range and both buttons stay hidden.
        ReadyPlayActivity one = open(111);
        for (int id : new int[]{R.id.tv_ready_previous, R.id.tv_ready_current, R.id.tv_ready_next}) {
            assertFalse(shown(one, id));
        }

        // Left at once, for a series with no items yet: that one shows itself and plays nothing.
        ReadyPlayActivity none = open(125);
        play(1000);
        assertEquals(get(api("get_child&rid=125").getAsJsonObject().get("info"), "title"), text(none, R.id.tv_ready_title));
    }

    @Test
    public void listLoopPlaysNextAndSingleLoopRepeats() throws Exception {
        // A series left before keeps out of this one.
        open(111).onBackPressed();
        // The frames after back let any late work from the closed screen finish before opened is
        // cleared.
        play(1000);
        opened.clear();

        ReadyPlayActivity a = open(113);
        until(() -> opened.size() == 1);
        // A payment fetches the item again and keeps the one after it.
        EventBus.getDefault().post(new PayEventBus(0));
        until(() -> opened.size() == 2);
        // Ten seconds reaches the end of the 10 s item, and list loop opens the next one.
        play(10000);
        until(() -> opened.size() == 3);
        assertPlays(113, 11302);
        // The last item is followed by itself.
        clickItem(a, 2);
        until(() -> opened.size() == 4);
        play(10000);
        until(() -> opened.size() == 5);
        assertPlays(113, 11303);

        // Single loop: the item plays on past its end.
        click(a, R.id.rl_ready_loop_mode);
        assertEquals("\u5355\u96c6\u5faa\u73af", text(a, R.id.tv_ready_loop_mode));
        // Twenty-five seconds spans more than two 10 s plays, yet the position keeps rising
        // afterwards.
        play(25000);
        long position = new MediaPlayerDelegate().getCurrentPosition();
        play(1000);
        assertTrue(new MediaPlayerDelegate().getCurrentPosition() > position);
    }

    @Test
    public void lockedItemsAndAnUnboundAccountOpenTheWayIn() throws Exception {
        // Sets the app's channel for this test.
        GlobalApplication.umeng_channel = "damai";
        signIn("tv-ben", null);
        ReadyPlayActivity a = open(102);
        click(a, R.id.rl_ready_collect);
        // An unbound user's favourite click shows a toast and starts WXLoginActivity, and the
        // backend keeps no favourite.
        assertEquals("\u8bf7\u5148\u7ed1\u5b9a\u5fae\u4fe1", ShadowToast.getTextOfLatestToast());
        assertEquals(WXLoginActivity.class.getName(), started(a));
        assertEquals(0, api("fav_list").getAsJsonArray().size());

        assertTrue(shown(a, R.id.rl_ready_vip));
        until(() -> opened.size() == 1);
        clickItem(a, 1);
        // Clicking the locked item 1 shows the cannot-play panel with the backend's msg and starts
        // NewMineActivity.
        until(() -> shown(a, R.id.ll_cant_play));
        String msg = get(api("get_resource_url&rid=102&child_id=10202"), "msg");
        assertEquals(msg, text(a, R.id.tv_ready_msg));
        assertEquals(NewMineActivity.class.getName(), started(a));
        // A payment result refetches it without a click: message, no page.
        ((TextView) a.findViewById(R.id.tv_ready_msg)).setText("");
        EventBus.getDefault().post(new PayEventBus(0));
        until(() -> text(a, R.id.tv_ready_msg).equals(msg));
        assertNull(started(a));

        signIn("tv-ben", "ben");
        ReadyPlayActivity sale = open(103);
        assertTrue(shown(sale, R.id.rl_ready_buy));
        click(sale, R.id.rl_ready_buy);
        // The buy click starts the payment intent once the screen is ready, so the test waits for
        // it before reading it.
        until(() -> shadowOf(sale).peekNextStartedActivity() != null);
        Intent pay = shadowOf(sale).getNextStartedActivity();
        assertEquals("com.hiveview.pay.cashpay", pay.getAction());
        // A RESULT_OK carrying an unpaid code still ends with a toast of the returned message.
        shadowOf(sale).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("payCashResult", "{\"code\":\"E1\",\"message\":\"unpaid\"}"));
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());
        // The order screen then shows its empty-state text.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        until(() -> shown(orders, R.id.tv_empty));
        assertEquals("暂无购买记录", text(orders, R.id.tv_empty));
    }

    @Test
    public void deepLinkOpensTheSeriesAndBackWithType1GoesHome() throws Exception {
        // Deep links with type 0 and type 1 open the same series, and each pass's open() destroys
        // the previous screen.
        for (int type = 0; type < 2; type++) {
            ReadyPlayActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ivyleague://series?rid=102&child_id=10201&type=" + type)));
            play(1000);
            assertEquals(get(api("get_child&rid=102").getAsJsonObject().get("info"), "title"), text(a, R.id.tv_ready_title));
            a.onBackPressed();
            assertTrue(a.isFinishing());
            // Only type 1 starts MainActivity on back; type 0 starts nothing.
            assertEquals(type == 1 ? MainActivity.class.getName() : null, started(a));
        }
    }

    @Test
    public void fullScreenTakesAndGivesBackThePosition() throws Exception {
        ReadyPlayActivity a = open(111);
        until(() -> opened.size() == 1);
        play(2000);
        click(a, R.id.rfl_ready_play);
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), full.getComponent().getClassName());
        VideoModel datas = (VideoModel) full.getSerializableExtra("datas");
        assertEquals("111/11101", datas.rid + "/" + datas.child_id);
        long position = new MediaPlayerDelegate().getCurrentPosition();
        // The full-screen player receives the inline position as skipTime.
        assertEquals(position, full.getLongExtra("skipTime", -1));

        // Result code 10000 with skipTime 6000 moves inline progress to 6000 / 10000 * 1000 = 600.
        shadowOf(a).receiveResult(full, 10000, new Intent().putExtra("skipTime", 6000L));
        play(15);
        int progress = ((ProgressBar) a.findViewById(R.id.pb_ready_play)).getProgress();
        assertTrue(progress >= 600 && progress < 610);

        // A new surface on return takes the picture; the item plays on where it was.
        surface(a);
        // Half a second of real time passes before frames resume.
        Thread.sleep(500);
        play(1000);
        // Still one source opened, so the item was not reloaded; about a second later progress is
        // near 700.
        assertEquals(1, opened.size());
        progress = ((ProgressBar) a.findViewById(R.id.pb_ready_play)).getProgress();
        assertTrue(progress >= 700 && progress < 710);
    }
}
