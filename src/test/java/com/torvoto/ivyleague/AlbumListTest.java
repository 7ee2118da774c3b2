/*
 * Drives the album list screen through Robolectric against a local backend on port 18080, and
 * compares what the screen shows with what the same backend returns when asked directly. Helpers
 * read the tab strip, bind list cells and read their four text fields, move focus as the D-pad
 * would, and catch the intent that a click starts. The backend is stopped mid-test to show a
 * failing page and to count requests after the last page. Each stop is followed by a restart, so
 * later requests still find it.
 */
package com.torvoto.ivyleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.torvoto.ivyleague.adapter.TabListAdapter;
import com.ixdatia.datasdk.model.HomeModel;
import com.ixdatia.datasdk.model.TabModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;

/** The album list: category tabs, the selected category's albums page by page, and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListTest extends AppTest {

    /**
     * Asks the backend for one action over plain HTTP and returns only the data member of the
     * reply; ac may carry more query parameters, as in "tab_list&page=1&tab=" plus an id.
     */
    private static JsonElement api(String ac) throws Exception {
        return new JsonParser().parse(new InputStreamReader(new URL("http://127.0.0.1:18080/api.php?mod=baba&ac="
                + ac).openStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
    }

    /**
     * Keeps each element's title in order; the page must be a JSON array.
     */
    private static List<String> titles(JsonElement page) {
        List<String> titles = new ArrayList<>();
        for (JsonElement item : page.getAsJsonArray()) {
            titles.add(item.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    /** What a cell shows: title, episodes, price label and content line, a hidden one as "". */
    private static String cell(View cell) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.iv_tab_title, R.id.tv_tab_subtitle, R.id.tv_tab_price, R.id.tv_tab_vip}) {
            TextView tv = cell.findViewById(id);
            // A bar is added only once some text has been written, so a hidden last field still
            // leaves its bar, as in "汉字启蒙|6集|免费|", while an empty title would add no bar before
            // the next field.
            s.append(s.length() > 0 ? "|" : "").append(tv.getVisibility() == View.VISIBLE ? tv.getText() : "");
        }
        return s.toString();
    }

    private static RecyclerView list(AlbumListActivity activity) {
        return activity.findViewById(R.id.rv_tab_list);
    }

    private static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // This binds every adapter position, not only the visible ones, and keeps the text before
        // the first bar, which is the title.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(cell(HomeTest.bind(list, i)).split("\\|")[0]);
        }
        return titles;
    }

    private static List<TextView> tabs(AlbumListActivity activity) {
        // The first child of the tab layout is taken as the strip that holds one TextView per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        List<TextView> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add((TextView) strip.getChildAt(i));
        }
        return tabs;
    }

    private static TextView selectedTab(AlbumListActivity activity) {
        for (TextView tab : tabs(activity)) {
            if (tab.isSelected()) {
                return tab;
            }
        }
        // A null here makes the caller's getText fail instead of passing.
        return null;
    }

    /** Focuses the item at position, as the D-pad would. */
    private static void focus(RecyclerView list, int position) {
        // requestFocus needs a laid-out holder, so the wait comes first; idling afterwards runs
        // what the focus change posted.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void key(AlbumListActivity activity, int code) {
        // Both the press and the release are sent, so the screen sees the whole key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static AlbumListActivity open(Intent intent) {
        AlbumListActivity activity = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        // setup() runs create, start and resume, and the wait lasts until the first page has
        // filled the list.
        waitFor(() -> list(activity) != null && list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static Intent withTabs(int position) throws Exception {
        // The "tabs" extra is the tab list from the backend's index reply, and position chooses
        // which tab starts selected.
        return new Intent().putExtra("tabs", new Gson().fromJson(api("index"), HomeModel.class).getTab())
                .putExtra("position", position);
    }

    /** Clicks the item with this title and gives the screen it starts. */
    private static Intent click(AlbumListActivity activity, String title) {
        RecyclerView list = list(activity);
        // The title's index in the bound list is its adapter position, so the title must be among
        // the shown ones.
        list.findViewHolderForAdapterPosition(shownTitles(list).indexOf(title)).itemView.performClick();
        // Robolectric records the started intent instead of opening the screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, int rid, int weekNum) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        VideoModel datas = (VideoModel) intent.getSerializableExtra("datas");
        assertEquals(rid, datas.rid);
        // The first child is expected to be rid * 100 + 1, so rid 105 must carry child_id 10501.
        assertEquals(rid * 100 + 1, datas.child_id);
        assertEquals(weekNum, datas.week_num);
    }

    @Test
    public void tabsListPagesAndOpenCourses() throws Exception {
        JsonArray tabJson = api("index").getAsJsonObject().getAsJsonArray("tab");
        // Position 1 opens with the second tab selected.
        AlbumListActivity activity = open(withTabs(1));
        List<String> tabTitles = new ArrayList<>();
        for (TextView tab : tabs(activity)) {
            tabTitles.add(tab.getText().toString());
        }
        assertEquals(titles(tabJson), tabTitles);
        assertEquals(tabTitles.get(1), selectedTab(activity).getText().toString());
        int tab = tabJson.get(1).getAsJsonObject().get("id").getAsInt();
        // The shown titles must equal page 1 of that tab exactly and in order.
        assertEquals(titles(api("tab_list&page=1&tab=" + tab)), shownTitles(list(activity)));
        assertEquals("小猪一家学英语|73集|免费|英语原声 全73集", cell(HomeTest.bind(list(activity), 0)));

        // Another tab: its own albums, and the next page as focus nears the end.
        tabs(activity).get(2).performClick();
        tab = tabJson.get(2).getAsJsonObject().get("id").getAsInt();
        // Clicking a tab reloads the list, so the checks wait for the new items.
        waitFor(() -> list(activity) != null && list(activity).getAdapter().getItemCount() > 0);
        assertEquals(tabTitles.get(2), selectedTab(activity).getText().toString());
        List<String> expected = titles(api("tab_list&page=1&tab=" + tab));
        TvRecyclerView list = (TvRecyclerView) list(activity);
        assertEquals(expected, shownTitles(list));
        // A page that fails says so, and focus moving on asks for it again.
        server.stop();
        // Counting toasts before focus moves lets the wait below notice the one new failure toast.
        int toasts = ShadowToast.shownToastCount();
        // Focusing the fifth item from the end is expected to ask for page 2, which fails while
        // the backend is down.
        focus(list, expected.size() - 5);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        server = BackendServer.start(18080);
        // With the backend back, the next focus step asks again, and page 2 is appended after page
        // 1.
        focus(list, expected.size() - 4);
        expected.addAll(titles(api("tab_list&page=2&tab=" + tab)));
        waitFor(() -> list.getAdapter().getItemCount() == expected.size());
        assertEquals(expected, shownTitles(list));
        // Page 3 is empty, so reaching the last item must mark the list as having no more data.
        assertEquals(0, api("tab_list&page=3&tab=" + tab).getAsJsonArray().size());
        focus(list, expected.size() - 1);
        waitFor(() -> !list.hasMoreData());

        // After the empty page the backend hears nothing more.
        server.stop();
        AtomicInteger requests = new AtomicInteger();
        // A bare server on the same port answers 404 and counts every request, so any further page
        // request would leave a count above zero.
        HttpServer counter = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        counter.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        counter.start();
        focus(list, expected.size() - 2);
        focus(list, expected.size() - 1);
        // The sleep gives a stray request time to arrive, and idling runs whatever reply handling
        // it started before the count is read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        counter.stop(0);
        // The real backend comes back so that later requests find it.
        server = BackendServer.start(18080);
        assertEquals(0, requests.get());
        assertEquals(expected, shownTitles(list));

        // Back past the fifth item goes to the top first, and the screen stays.
        key(activity, KeyEvent.KEYCODE_BACK);
        // Back from deep in the list moves focus to item 0 instead of closing the screen.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.hasFocus());
        assertFalse(activity.isFinishing());

        // 英语启蒙周课 is expected to open the weekly course screen with rid 105 and week 3.
        assertOpens(click(activity, "英语启蒙周课"), CycleCoursesActivity.class, 105, 3);
    }

    @Test
    public void cellsShowCountPriceOrAccessAndContent() throws Exception {
        // Position 2 selects the third tab, whose first four albums form the checked row.
        AlbumListActivity activity = open(withTabs(2));
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            cells.add(cell(HomeTest.bind(list(activity), i)));
        }
        assertEquals(Arrays.asList("自然拼读入门|10集|VIP|", "英语启蒙周课|12集|VIP|每周四节",
                "数学思维周课|8集|价格:99元|", "汉字启蒙|6集|免费|"), cells);

        // The four columns of a row are one width, give or take the pixel that rounding leaves.
        RecyclerView list = list(activity);
        // Widths are read only once the fourth cell has been laid out.
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            widths.add(list.findViewHolderForAdapterPosition(i).itemView.getWidth());
        }
        // The message lists all widths when the spread exceeds one pixel.
        assertTrue(widths.toString(), Collections.max(widths) - Collections.min(widths) <= 1);

        // A reused cell shows again what an earlier item hid; no count hides the count.
        JsonArray cartoons = api("tab_list&page=1&tab=1").getAsJsonArray();
        TabModel none = new Gson().fromJson(cartoons.get(0), TabModel.class);
        TabModel vip = new Gson().fromJson(cartoons.get(1), TabModel.class);
        // A count of "0" is expected to hide the episodes field, which leaves an empty slot
        // between the bars.
        none.num = "0";
        vip.access_type = "VIP";
        TabListAdapter adapter = new TabListAdapter(activity);
        adapter.setDatas(Arrays.asList(none, vip));
        CommonRecyclerViewHolder holder = adapter.createViewHolder(list(activity), 0);
        // One holder is bound twice, so the second bind has to show again the count the first one
        // hid.
        adapter.bindViewHolder(holder, 0);
        assertEquals("小猪一家学英语||免费|英语原声 全73集", cell(holder.itemView));
        adapter.bindViewHolder(holder, 1);
        // With access_type "VIP" the cell is expected to show "VIP" as the price label and "VIP专享"
        // as its content line.
        assertEquals("小狗救援队|8集|VIP|VIP专享", cell(holder.itemView));
    }

    @Test
    public void itemsOpenTheScreenOfTheirType() throws Exception {
        AlbumListActivity activity = open(withTabs(1));
        assertOpens(click(activity, "小猪一家学英语"), ReadyPlayActivity.class, 101, 0);
        assertOpens(click(activity, "自然拼读入门"), ReadyPlayActivity.class, 104, 0);
        // Two albums lead to the ready-play screen and one goes straight to the player, each with
        // its first child and week 0.
        assertOpens(click(activity, "英文儿歌"), PlayerActivity.class, 116, 0);
    }

    @Test
    public void deepLinkBuildsTabsFromHomeDataAndType1LeavesToMain() throws Exception {
        // Without a "tabs" extra the screen has to build its tabs from the backend's index data,
        // and position=2 in the link selects the third tab.
        AlbumListActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ivyleague://album?position=2")));
        JsonElement tab = api("index").getAsJsonObject().getAsJsonArray("tab").get(2);
        assertEquals(tab.getAsJsonObject().get("title").getAsString(), selectedTab(activity).getText().toString());
        assertEquals(titles(api("tab_list&page=1&tab=" + tab.getAsJsonObject().get("id"))), shownTitles(list(activity)));
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // Back from a plain deep link closes the screen and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With type=1 in the link, back is expected to start MainActivity as the screen closes.
        activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ivyleague://album?position=0&type=1"))
                .putExtra("from", "launcher"));
        assertEquals(titles(api("index").getAsJsonObject().getAsJsonArray("tab")).get(0), selectedTab(activity).getText().toString());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
