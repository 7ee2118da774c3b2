/*
 * Drives the week-by-week course screen under Robolectric and compares what it shows with answers
 * fetched straight from the same local BackendServer that AppTest starts for each test. The api
 * helper reads a query's "data" part. The login and open helpers start MainActivity or
 * CycleCoursesActivity and wait until the asynchronous loads land. The week, cells and titles
 * helpers read back the pager's week lists, each cell's contents and the backend's titles for one
 * week. Server-side state set through member() or api() has to be in place before login, because
 * the app reads the user only when it logs in.
 */
package com.torvoto.ivyleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The week-by-week course screen, filled from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CycleCoursesTest extends AppTest {
    /**
     * The drawable ids that cells() returns for the iv_jiesuo icon, so a list of these ids spells
     * out which items of a week are unlocked.
     */
    private static final int ON = R.drawable.icon_cycle_jiesuo, OFF = R.drawable.icon_cycle_weijiesuo;

    /**
     * Sends a GET to the local api.php with mod=baba plus the given query, parses the UTF-8 JSON
     * reply and returns only its "data" member, which is the same data the app receives.
     */
    private static JsonElement api(String query) throws Exception {
        return new JsonParser().parse(new InputStreamReader(new URL("http://127.0.0.1:18080/api.php?mod=baba&"
                + query).openStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
    }

    /** Starts the app on this device (null: a new one) and waits for its login. */
    private static void login(String device) {
        // Saving the id before MainActivity starts makes the app log in as that device; with null
        // the stored id is left untouched.
        if (device != null) {
            SharedPreferencesUtils.saveDeviceId(RuntimeEnvironment.getApplication(), device);
        }
        // Clears the shared user first, so the wait below can only be met by the id this login
        // sets and not by one left from an earlier login.
        UserInfo.cloneUser(new UserInfo());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserInfo.getInstance().id != null && !UserInfo.getInstance().id.isEmpty());
    }

    /** Opens the course as the home screen does and waits for its first week and its info. */
    private static CycleCoursesActivity open(int rid, int weeks) {
        // Built like the model the home screen sends: for rid 105 the first child_id is 105 * 100
        // + 1 = 10501, and weeks gives the number of pages.
        VideoModel datas = new VideoModel();
        datas.rid = rid;
        datas.child_id = rid * 100 + 1;
        datas.week_num = weeks;
        CycleCoursesActivity cycle = Robolectric.buildActivity(CycleCoursesActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CycleCoursesActivity.class).putExtra("datas", datas)).setup().get();
        // Both parts load asynchronously: the first week's items and the course description shown
        // in tv_ready_subtitle.
        waitFor(() -> week(cycle, 0).getItemCount() > 0 && text(cycle.findViewById(R.id.tv_ready_subtitle)).length() > 0);
        return cycle;
    }

    /**
     * Asks the pager's own adapter for the fragment at that page and takes its root view as the
     * week list; a root of any other type fails the cast.
     */
    private static TvRecyclerView week(CycleCoursesActivity cycle, int index) {
        ViewPager pager = cycle.findViewById(R.id.viewpager_classs);
        return (TvRecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    /**
     * Pages are 0-based while the API's week parameter is 1-based, so page 1 shows week 2.
     */
    private static int page(CycleCoursesActivity cycle) {
        return ((ViewPager) cycle.findViewById(R.id.viewpager_classs)).getCurrentItem();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What the given view of each cell shows: its text, else its picture's or background's id. */
    private static List<Object> cells(RecyclerView list, int id) {
        // Each position is bound through HomeTest.bind rather than read from laid-out children, so
        // items outside the visible area are included.
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = HomeTest.bind(list, i).findViewById(id);
            // A TextView yields its text; an ImageView yields the resource id its drawable was
            // loaded from; any other view yields its background's resource id.
            shown.add(view instanceof TextView ? text(view) : shadowOf(view instanceof ImageView
                    ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId());
        }
        return shown;
    }

    /**
     * The backend's item titles for one week of a course, in reply order, for comparing with the
     * tv_ready_subtitle of each cell.
     */
    private static List<Object> titles(int rid, int week) throws Exception {
        List<Object> titles = new ArrayList<>();
        for (JsonElement item : api("ac=get_child&rid=" + rid + "&week=" + week).getAsJsonObject().getAsJsonArray("list")) {
            titles.add(item.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    /**
     * Sends a down and an up event, as a remote does; waitFor with a condition that is always true
     * idles the main looper once, so focus moves and page turns run before the caller asserts.
     */
    private static void key(CycleCoursesActivity cycle, int code) {
        cycle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        cycle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        waitFor(() -> true);
    }

    /**
     * Follows the first home cell into a three-week course, checks the strip and the first two
     * weeks, plays the third item of week 2, and then checks that a recreated screen still shows
     * week 2.
     */
    @Test
    public void weekCourseFromHomeShowsItsWeeksAndPlaysAnItem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.rv_home_list);
        waitFor(() -> home.getAdapter() != null && !UserInfo.getInstance().id.isEmpty());
        // A click on the detached bound cell fires the same listener that the laid-out cell would
        // fire.
        HomeTest.bind(home, 0).findViewById(R.id.fl_home_item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CycleCoursesActivity.class.getName(), intent.getComponent().getClassName());
        VideoModel course = (VideoModel) intent.getSerializableExtra("datas");
        assertEquals(3, course.week_num);

        // The controller is kept so that recreate() can be called on it at the end.
        ActivityController<CycleCoursesActivity> controller = Robolectric.buildActivity(CycleCoursesActivity.class, intent).setup();
        CycleCoursesActivity cycle = controller.get();
        waitFor(() -> week(cycle, 0).getItemCount() > 0);
        RecyclerView strip = cycle.findViewById(R.id.cycle_tvrecyclerview);
        assertEquals(Arrays.asList("1", "2", "3"), cells(strip, R.id.tv_cycle_title));
        assertEquals(Arrays.asList(R.drawable.bg_cycle_bg1, R.drawable.bg_cycle_bg2, R.drawable.bg_cycle_bg3),
                cells(strip, R.id.bg_view));
        View cell = strip.getChildAt(0);
        // The first strip cell has to lie wholly inside the strip on the TV-sized screen.
        assertTrue(cell.getTop() >= 0 && cell.getBottom() <= strip.getHeight() && cell.getRight() <= strip.getWidth());
        assertEquals(titles(course.rid, 1), cells(week(cycle, 0), R.id.tv_ready_subtitle));
        assertEquals("免费", cells(week(cycle, 0), R.id.tv_ready_red).get(0));

        // Only focus moves here, with no click, and focusing the second strip cell is what turns
        // the pager to page 1.
        strip.getChildAt(1).requestFocus();
        waitFor(() -> page(cycle) == 1 && week(cycle, 1).getItemCount() > 0);
        assertEquals(titles(course.rid, 2), cells(week(cycle, 1), R.id.tv_ready_subtitle));
        // The third laid-out child of week 2 is matched against list index 2 of the API reply.
        week(cycle, 1).getChildAt(2).performClick();
        Intent play = shadowOf(cycle).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoModel item = (VideoModel) play.getSerializableExtra("datas");
        assertEquals(course.rid, item.rid);
        assertEquals(api("ac=get_child&rid=" + course.rid + "&week=2").getAsJsonObject().getAsJsonArray("list")
                .get(2).getAsJsonObject().get("child_id").getAsInt(), item.child_id);

        // Made again by the system (a turn, a restore), the screen shows the same weeks.
        CycleCoursesActivity again = controller.recreate().get();
        // A recreated activity starts from the same intent, so week 2 has to load again before it
        // can be compared.
        waitFor(() -> week(again, 1).getItemCount() > 0);
        assertEquals(titles(course.rid, 2), cells(week(again, 1), R.id.tv_ready_subtitle));
    }

    /**
     * With the focus on the last item of week 1, DPAD_RIGHT turns to page 1, selects strip cell 1
     * and focuses the first item there; DPAD_LEFT turns back and puts the focus on the last item
     * of week 1.
     */
    @Test
    public void turningThePagerMovesTheStripAndSelectsTheWeeksFirstOrLastItem() {
        CycleCoursesActivity cycle = open(105, 3);
        TvRecyclerView strip = cycle.findViewById(R.id.cycle_tvrecyclerview);
        TvRecyclerView first = week(cycle, 0);
        first.getChildAt(first.getChildCount() - 1).requestFocus();
        key(cycle, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, page(cycle));
        assertEquals(1, strip.getSelectedPosition());
        assertEquals(0, week(cycle, 1).getChildAdapterPosition(week(cycle, 1).getFocusedChild()));
        key(cycle, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, page(cycle));
        assertEquals(first.getItemCount() - 1, first.getChildAdapterPosition(first.getFocusedChild()));
    }

    /**
     * On a fresh device, course 105 unlocks only its first item, labels the rest "VIP" and offers
     * only the VIP button, which opens NewMineActivity; course 106 shows the VIP button and the
     * buy button together.
     */
    @Test
    public void aNewUserSeesLocksAndTheVipAndBuyButtons() throws Exception {
        login(null);
        CycleCoursesActivity vip = open(105, 3);
        assertEquals(Arrays.asList(ON, OFF, OFF, OFF), cells(week(vip, 0), R.id.iv_jiesuo));
        waitFor(() -> week(vip, 1).getItemCount() > 0);
        assertEquals(Collections.nCopies(4, OFF), cells(week(vip, 1), R.id.iv_jiesuo));
        assertEquals(Arrays.asList("免费", "VIP", "VIP", "VIP"), cells(week(vip, 0), R.id.tv_ready_red));
        // With no week parameter, get_child returns an "info" object, and its description is what
        // the subtitle shows.
        assertEquals(api("ac=get_child&rid=105").getAsJsonObject().getAsJsonObject("info").get("description").getAsString(),
                text(vip.findViewById(R.id.tv_ready_subtitle)));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.rl_ready_vip).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.rl_ready_buy).getVisibility());
        vip.findViewById(R.id.rl_ready_vip).performClick();
        assertEquals(NewMineActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // Opened in the same test without a new login, so the same new user sees course 106.
        CycleCoursesActivity sale = open(106, 2);
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rl_ready_vip).getVisibility());
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rl_ready_buy).getVisibility());
    }

    @Test
    public void aMemberWhoBoughtTheCourseHasItAllUnlockedAndNoButtons() throws Exception {
        // Sets 30 VIP days and marks series 106 as bought in the server state before the app logs
        // in as this device, so the login picks both up.
        member("member-tv", 30, 106);
        login("member-tv");
        CycleCoursesActivity sale = open(106, 2);
        waitFor(() -> week(sale, 1).getItemCount() > 0);
        // Every item of both weeks shows the unlocked icon, and neither purchase button is shown.
        assertEquals(Collections.nCopies(4, ON), cells(week(sale, 0), R.id.iv_jiesuo));
        assertEquals(Collections.nCopies(4, ON), cells(week(sale, 1), R.id.iv_jiesuo));
        assertEquals(View.GONE, sale.findViewById(R.id.rl_ready_vip).getVisibility());
        assertEquals(View.GONE, sale.findViewById(R.id.rl_ready_buy).getVisibility());
    }

    /**
     * Without a WeChat binding, collect shows a toast and opens WXLoginActivity; once the user is
     * bound on the server, collect adds course 105 to fav_list, and on reopening it removes it
     * again, with the label and the server list following each step.
     */
    @Test
    public void collectNeedsWeChatThenTogglesTheFavourite() throws Exception {
        login(null);
        CycleCoursesActivity cycle = open(105, 3);
        cycle.findViewById(R.id.rl_ready_collect).performClick();
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        assertEquals(WXLoginActivity.class.getName(), shadowOf(cycle).getNextStartedActivity().getComponent().getClassName());

        // The uid is taken before binding; the second login(null) keeps the stored device, so it
        // logs in as this same user, now bound.
        String uid = UserInfo.getInstance().id;
        api("ac=bind_user&uid=" + uid + "&openid=openid_kid");
        login(null);
        CycleCoursesActivity bound = open(105, 3);
        // Both the label and the hidden loop-mode row depend on the bound user's data, which
        // arrives asynchronously.
        waitFor(() -> text(bound.findViewById(R.id.tv_ready_collect)).equals("加入收藏")
                && bound.findViewById(R.id.rl_ready_loop_mode).getVisibility() == View.GONE);
        bound.findViewById(R.id.rl_ready_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消收藏", text(bound.findViewById(R.id.tv_ready_collect)));
        assertEquals(105, api("ac=fav_list&uid=" + uid).getAsJsonArray().get(0).getAsJsonObject().get("rid").getAsInt());

        CycleCoursesActivity again = open(105, 3);
        waitFor(() -> text(again.findViewById(R.id.tv_ready_collect)).equals("取消收藏"));
        again.findViewById(R.id.rl_ready_collect).performClick();
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加入收藏", text(again.findViewById(R.id.tv_ready_collect)));
        assertEquals(0, api("ac=fav_list&uid=" + uid).getAsJsonArray().size());
    }
}
