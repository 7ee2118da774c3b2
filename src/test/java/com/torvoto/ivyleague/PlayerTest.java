package com.torvoto.ivyleague;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static com.torvoto.ivyleague.utils.StringUtils.millsecondsToStr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.libijk.core.IjkVideoView;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;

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

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** The full-screen player on the backend stand-in, the host playing the media. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest {
    /**
     * Length in milliseconds given to every registered source, so 120000 ms is the "02:00" total
     * time asserted after the controls open.
     */
    private static final int LENGTH = 120000;
    /**
     * Controllers built during the current test, closed by closeScreens; a test that ends a screen
     * itself removes it so it is not closed twice.
     */
    private final List<ActivityController<PlayerActivity>> opened = new ArrayList<>();

    /** The audio progress asks for every frame: frames come as the clock moves. */
    @Before
    public void pauseFrames() {
        // With the choreographer paused, frames run only when the looper clock is advanced, so
        // playback progress depends on idle() and not on wall time.
        ShadowChoreographer.setPaused(true);
    }

    /** Ends the screens as the system would, which stops their timers. */
    @After
    public void closeScreens() {
        opened.forEach(ActivityController::close);
    }

    /** A frame at a time: a pending layout holds messages back until a frame. */
    private static void idle(long ms) {
        // Advances in 16 ms steps and shortens the last one, so idle(40) advances by 16, 16 and
        // then 8 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /**
     * Each time waitFor evaluates the check, one 16 ms frame is run before the condition is read,
     * so waiting also moves playback forward.
     */
    private static void await(BooleanSupplier condition) {
        waitFor(() -> {
            idle(16);
            return condition.getAsBoolean();
        });
    }

    /**
     * The query is appended after "ac=", so it starts with the action name and any further
     * parameters must begin with "&"; only the response's "data" member is returned.
     */
    private static JsonElement api(String query) throws Exception {
        return new JsonParser().parse(new InputStreamReader(new URL("http://127.0.0.1:18080/api.php?mod=baba&ac="
                + query).openStream(), "UTF-8")).getAsJsonObject().get("data");
    }

    /** The device's backend user, bound to WeChat if asked, as the app's user. */
    private static void user(String device, boolean bound) throws Exception {
        // The device id is stored before login so the app and the backend refer to the same
        // device.
        SharedPreferencesUtils.saveDeviceId(RuntimeEnvironment.getApplication(), device);
        JsonElement u = api("login&diu=" + device);
        // Binding replaces u with the bind response, so the user that is cloned is the bound one.
        // With bound false, the login response is used as it stands.
        if (bound) {
            u = api("bind_user&uid=" + u.getAsJsonObject().get("id").getAsString() + "&openid=openid_" + device);
        }
        // Makes this user the app's current user; media() then reads its id through
        // UserInfo.getInstance().
        UserInfo.cloneUser(new Gson().fromJson(u, UserInfo.class));
    }

    /** Registers the source the backend gives for the item (the trial's when locked). */
    private static JsonObject media(int rid, int child) throws Exception {
        // Needs user() to have run first, because the uid is taken from the current user.
        String q = "&rid=" + rid + "&child_id=" + child + "&uid=" + UserInfo.getInstance().id;
        JsonObject item = api("get_resource_url" + q).getAsJsonObject();
        // A locked item's response has no resource_url, so the URL comes from the "mp4" action
        // instead, which gives the trial source that the player is expected to open.
        String url = (item.has("resource_url") ? item : api("mp4" + q).getAsJsonObject()).get("resource_url").getAsString();
        // Registers LENGTH with zero preparation delay, so the player can prepare this URL at
        // once. The returned object is still the get_resource_url response, which lets callers
        // read its title or msg, or check that resource_url is absent.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        return item;
    }

    /**
     * skipTime is the start position in milliseconds, for example 30000 makes playback begin at 30
     * s.
     */
    private static Intent play(int rid, int child, long skipTime) {
        VideoModel datas = new VideoModel();
        datas.rid = rid;
        datas.child_id = child;
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("datas", datas).putExtra("skipTime", skipTime);
    }

    private ActivityController<PlayerActivity> build(Intent intent) {
        // setup() takes the activity through create, start and resume before it is recorded.
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        opened.add(c);
        return c;
    }

    private PlayerActivity open(Intent intent) {
        PlayerActivity player = build(intent).get();
        // A player counts as open only once its video view exists and is playing. One more frame
        // after that lets the views that follow playback update.
        await(() -> video(player) != null && video(player).isPlaying());
        idle(16);
        return player;
    }

    private static IjkVideoView video(Activity a) {
        return a.findViewById(R.id.video_view);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String started(Activity a) {
        // Takes the next started intent off the queue, so asking twice returns the following one.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void key(Activity a, int code) {
        // Sends a press and a release, since a single key event gives only half of a key stroke.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static List<String> history() {
        // Reloads the stored history into the static list before returning it, so each call
        // reflects what has been saved by then.
        SharedPreferencesUtils.loadWatchHistory(RuntimeEnvironment.getApplication());
        return SharedPreferencesUtils.listWatchHistory;
    }

    /** Waits for the tick to show the position. */
    private static void tick(Activity a) {
        // Compares the formatted position with the on-screen time, so the wait ends once the
        // display has caught up with playback.
        await(() -> text(a, R.id.tv_play_time).equals(millsecondsToStr(video(a).getCurrentPosition())));
    }

    @Test
    public void playsTheItemWithKeysReplayNextAndHistory() throws Exception {
        user("tv-play", true);
        String title = media(107, 10702).get("title").getAsString();
        long started = System.currentTimeMillis();
        PlayerActivity player = open(play(107, 10702, 30000));
        assertEquals(title, text(player, R.id.tvTitle));
        assertEquals(title, text(player, R.id.tv_play_title));
        int at = video(player).getCurrentPosition();
        // With skipTime 30000, playback must resume within the first second after 30 s.
        assertTrue(at >= 30000 && at < 31000);

        assertTrue(history().isEmpty());
        idle(2000);
        // Nothing is stored at once, but an entry appears after about 2 s of playback.
        await(() -> !history().isEmpty());
        assertEquals(title, VideoModel.fromJson(history().get(0)).title);

        assertFalse(shown(player, R.id.fl_control));
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(shown(player, R.id.fl_control));
        await(() -> !text(player, R.id.tv_play_date).isEmpty());
        // "02:00" comes from LENGTH: 120000 ms is 120 s.
        assertEquals("02:00", text(player, R.id.tv_total_time));

        // The first centre press pauses and shows the controller icon, and the second resumes
        // playback.
        key(player, KEYCODE_DPAD_CENTER);
        assertFalse(video(player).isPlaying());
        assertTrue(shown(player, R.id.iv_controller));
        key(player, KEYCODE_DPAD_CENTER);
        assertTrue(video(player).isPlaying());

        at = video(player).getCurrentPosition();
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The shown time jumps by 10 s at once, before the seek has taken effect.
        assertEquals(millsecondsToStr(at + 10000), text(player, R.id.tv_play_time));
        // The real seek follows after two frames, landing between 10 and 11 s past the earlier
        // position.
        idle(32);
        int seeked = video(player).getCurrentPosition();
        assertTrue(seeked >= at + 10000 && seeked < at + 11000);

        // An end counts after the first 3 s.
        await(() -> System.currentTimeMillis() - started > 3500);
        // Running a whole LENGTH of frames plays past the end and shows the replay panel.
        idle(LENGTH);
        assertTrue(shown(player, R.id.rlRePlay));
        assertEquals("重播", text(player, R.id.tvRePlay));
        assertEquals("下一集", text(player, R.id.tvPlaynext));
        player.findViewById(R.id.rlPlayNext).performClick();
        assertTrue(player.isFinishing());
        // The next item, 10703, is registered only now, before the started intent is opened as a
        // new player.
        title = media(107, 10703).get("title").getAsString();
        assertEquals(title, text(open(shadowOf(player).getNextStartedActivity()), R.id.tvTitle));
    }

    @Test
    public void aPlayErrorChoosesTheSourceOnceMoreThenTellsTheUser() throws Exception {
        user("tv-error", true);
        String url = media(107, 10701).get("resource_url").getAsString();
        // This MediaInfo fails at 5 s and again at 10 s into the stream. It is added after
        // media(), so it is the info the URL now plays.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(LENGTH, 0);
        failing.scheduleErrorAtOffset(5000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        failing.scheduleErrorAtOffset(10000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), failing);
        PlayerActivity player = open(play(107, 10701, 0));
        // Past the error the source is chosen again (its answer may come back at any time) and
        // plays on from where it failed.
        idle(5000);
        await(() -> video(player).isPlaying());
        int at = video(player).getCurrentPosition();
        // After the first error, play resumes between 5 and 6 s, which shows it went on from the
        // failure point.
        assertTrue(at >= 5000 && at < 6000);
        idle(5000);
        // The second error, at 10 s, ends with a toast and playback stopped.
        await(() -> "视频播放失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(video(player).isPlaying());
    }

    @Test
    public void aLockedVipItemPlaysOnlyItsTrialThenOpensTheVipPage() throws Exception {
        user("tv-trial", true);
        // No resource_url means the item is locked, so media() registered the trial source from
        // the "mp4" action.
        assertFalse(media(108, 10802).has("resource_url"));
        PlayerActivity player = open(play(108, 10802, 0));
        assertEquals("开通VIP后观看", text(player, R.id.tv_play_msg));
        // At 40 s, still inside the 45 s trial, the tip is shown and the player is still open.
        idle(40000);
        tick(player);
        assertTrue(shown(player, R.id.tv_tips));
        assertTrue(text(player, R.id.tv_tips).startsWith("试看45秒"));
        assertFalse(player.isFinishing());
        // Six more seconds takes playback past 45 s, so the player finishes and opens
        // NewMineActivity with from=play.
        idle(6000);
        await(player::isFinishing);
        Intent vip = shadowOf(player).getNextStartedActivity();
        assertEquals(NewMineActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("play", vip.getStringExtra("from"));
    }

    @Test
    public void okOnALockedItemOpensTheVipPageOrBuysTheSeries() throws Exception {
        user("tv-locked", true);
        media(108, 10802);
        PlayerActivity vip = open(play(108, 10802, 0));
        key(vip, KEYCODE_DPAD_CENTER);
        assertEquals(NewMineActivity.class.getName(), started(vip));

        // Item 118/11802 is locked for sale rather than for VIP, and shows the backend's msg.
        JsonObject item = media(118, 11802);
        PlayerActivity sale = open(play(118, 11802, 0));
        assertEquals(item.get("msg").getAsString(), text(sale, R.id.tv_play_msg));
        key(sale, KEYCODE_DPAD_CENTER);
        String series = api("get_child&rid=118").getAsJsonObject().getAsJsonObject("info").get("title").getAsString();
        // The OK press answers with a toast starting with code:40000, which holds the series title
        // between full-width commas.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("code:40000"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("，" + series + "，"));
    }

    @Test
    public void backTwiceTheHomeKeyOrTheBackgroundClosesThePlayer() throws Exception {
        user("tv-back", true);
        media(107, 10702);
        // The app's only screen stopped: the next tick closes the player.
        PlayerActivity first = open(play(107, 10702, 0));
        // JUnit builds a fresh test instance, so index 0 is this test's first controller.
        opened.get(0).pause().stop();
        await(first::isFinishing);

        PlayerActivity player = open(play(107, 10702, 30000));
        idle(5000);
        tick(player);
        key(player, KEYCODE_BACK);
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        key(player, KEYCODE_BACK);
        assertTrue(player.isFinishing());
        // The second back press finishes with result code 10000 and a skipTime of at least 35000:
        // the 30 s start plus the 5 s idled.
        assertEquals(10000, shadowOf(player).getResultCode());
        long skipTime = shadowOf(player).getResultIntent().getLongExtra("skipTime", -1);
        assertTrue(skipTime >= 35000);
        assertEquals(millsecondsToStr(skipTime), text(player, R.id.tv_play_time));

        PlayerActivity home = open(play(107, 10702, 0));
        // The system-dialog broadcast carrying reason "homekey" closes the player within one
        // frame.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(16);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDeepLinkPlaysItsItemAndClosingOpensTheHome() throws Exception {
        user("tv-link", true);
        String title = media(109, 10902).get("title").getAsString();
        PlayerActivity player = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("ivyleague://play?rid=109&child_id=10902&title=x&access_type=free&type=1")));
        // A deep link with type=1 opens the player in audio mode, and the title is shown with an
        // audio prefix.
        assertEquals("正在播放音频:" + title, text(player, R.id.tv_play_mp3_title));
        assertTrue(shown(player, R.id.iv_player));
        idle(30000);
        ProgressBar bar = player.findViewById(R.id.pb_play);
        // Progress is a percentage of LENGTH; at about 30 s that is 30000 * 100 / 120000 = 25.
        assertEquals(video(player).getCurrentPosition() * 100 / LENGTH, bar.getProgress());
        key(player, KEYCODE_BACK);
        key(player, KEYCODE_BACK);
        // A player opened from a deep link starts MainActivity on close.
        assertEquals(MainActivity.class.getName(), started(player));
    }

    @Test
    public void anUnboundUserIsSentToTheWeChatLogin() throws Exception {
        user("tv-unbound", false);
        // Out of the backend's reach, the item never loads before the player is gone.
        server.stop();
        // Built without open(), because the player never plays for an unbound user.
        ActivityController<PlayerActivity> controller = build(play(107, 10702, 0));
        PlayerActivity player = controller.get();
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        assertEquals(WXLoginActivity.class.getName(), started(player));
        assertTrue(player.isFinishing());
        // The controller leaves opened so closeScreens does not close it again after it is
        // destroyed here.
        opened.remove(controller);
        controller.pause().stop().destroy();
        // After destroy, the player must no longer be registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(player));
        // The server is started again on the same port and assigned to the shared field.
        server = BackendServer.start(18080);
    }
}
