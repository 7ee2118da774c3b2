/*
 * Checks the home screen of a fresh device against the backend's index reply. The expected cell
 * texts are built from "recommend", "newlist", "tab" and "datalist" in the order the list has to
 * show them, then compared with cellTexts. The test then clicks cells to check which activity each
 * opens and with which extras, checks the account and login buttons, and checks the back dialog.
 * The package-level helpers cellTexts and bind are also used by CycleCoursesTest and
 * MineCenterTest.
 */
package com.torvoto.ivyleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdatia.datasdk.model.HomeModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The home screen of a new device, filled from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /** The texts each cell of the home list shows, in order; a tab cell shows only its picture. */
    static List<String> cellTexts(RecyclerView list) {
        // Each position is bound afresh; a cell with a tv_home_title gives its title, otherwise a
        // visible subtitle gives its text, and a cell with neither gives "tab".
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View cell = bind(list, i);
            TextView title = cell.findViewById(R.id.tv_home_title);
            TextView subtitle = cell.findViewById(R.id.tv_home_subtitle);
            texts.add(title != null ? title.getText().toString()
                    : subtitle.getVisibility() == View.VISIBLE ? subtitle.getText().toString() : "tab");
        }
        return texts;
    }

    /**
     * Creates and binds a holder with the list's own adapter, so any position yields a filled view
     * with its listeners without layout or scrolling; the view is not added to the list as a
     * child.
     */
    @SuppressWarnings("unchecked")
    static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String title(JsonElement item) {
        return item.getAsJsonObject().get("title").getAsString();
    }

    /**
     * Returns the intent of the activity the click started and consumes it, so the next call sees
     * only the next start.
     */
    private Intent click(MainActivity main, RecyclerView list, int position) {
        bind(list, position).findViewById(R.id.fl_home_item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheServersDataAndOpensWhatIsClicked() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.rv_home_list);
        waitFor(() -> list.getAdapter() != null && !UserInfo.getInstance().id.isEmpty());
        assertEquals("登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
        assertEquals("开通VIP", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());

        JsonObject home = new JsonParser().parse(new InputStreamReader(new URL(
                "http://127.0.0.1:18080/api.php?mod=baba&ac=index").openStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
        // The order is recommend[0], then newlist, then recommend[1] to recommend[3], one "tab"
        // per tab, and each datalist group's title followed by its items.
        List<String> expected = new ArrayList<>();
        JsonArray recommend = home.getAsJsonArray("recommend");
        expected.add(title(recommend.get(0)));
        expected.add(title(home.get("newlist")));
        for (int i = 1; i < 4; i++) {
            expected.add(title(recommend.get(i)));
        }
        for (JsonElement tab : home.getAsJsonArray("tab")) {
            expected.add("tab");
        }
        for (JsonElement group : home.getAsJsonArray("datalist")) {
            expected.add(title(group));
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("list")) {
                expected.add(title(item));
            }
        }
        assertEquals(expected, cellTexts(list));

        // The top pair and the recommend row: each item opens the screen its type calls for.
        for (int position : new int[]{0, 2, 3, 4}) {
            // Position 0 maps to recommend[0] and positions 2 to 4 map to recommend[1] to
            // recommend[3]; position 1 holds newlist and is not clicked.
            JsonObject item = recommend.get(position == 0 ? 0 : position - 1).getAsJsonObject();
            Intent intent = click(main, list, position);
            String type = item.get("res_type").getAsString();
            int weeks = item.get("week_num").getAsInt();
            // A course with a week count opens the week screen; a course without weeks, or an
            // album, opens ReadyPlayActivity; every other type opens the player. For example, a
            // course with week_num 3 opens CycleCoursesActivity.
            Class<?> target = type.equals("course") && weeks != 0 ? CycleCoursesActivity.class
                    : type.equals("course") || type.equals("album") ? ReadyPlayActivity.class : PlayerActivity.class;
            assertEquals(target.getName(), intent.getComponent().getClassName());
            VideoModel datas = (VideoModel) intent.getSerializableExtra("datas");
            assertEquals(item.get("rid").getAsInt(), datas.rid);
            assertEquals(item.get("child_id").getAsInt(), datas.child_id);
            assertEquals(weeks, datas.week_num);
        }
        // Tabs start at position 5, after the five top cells, so position 6 is the second tab, and
        // it arrives as position 1 together with the whole tab list.
        Intent tabs = click(main, list, 6);
        assertEquals(AlbumListActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals(1, tabs.getIntExtra("position", -1));
        List<HomeModel.TabBean> tabList = (List<HomeModel.TabBean>) tabs.getSerializableExtra("tabs");
        assertEquals(home.getAsJsonArray("tab").size(), tabList.size());
        assertEquals(title(home.getAsJsonArray("tab").get(1)), tabList.get(1).getTitle());

        // For a user with no binding, the account button opens NewMineActivity and the login
        // button opens WXLoginActivity.
        main.findViewById(R.id.rfl_account).performClick();
        assertEquals(NewMineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rfl_login).performClick();
        assertEquals(WXLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back asks first: the stay button only closes the dialog, the exit button finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The dialog that the back press has just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_stay).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_exit).performClick();
        assertTrue(main.isFinishing());
        // Tears down the screen inside the test once its finish has been checked.
        controller.pause().stop().destroy();
    }
}
