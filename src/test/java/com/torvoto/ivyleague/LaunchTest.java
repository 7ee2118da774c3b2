package com.torvoto.ivyleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The launch as the manifest joins it, with no backend reachable. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LaunchTest {

    @Test
    public void welcomeHandsOverToMainWhoseRequestsFailQuietly() {
        assertTrue(GlobalApplication.getAppContext() instanceof GlobalApplication);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity finishes itself after starting the next screen, so its finish marks the
        // hand-over.
        AppTest.waitFor(() -> welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is started from the exact intent that WelcomeActivity sent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        AppTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the prefix is fixed; the rest of the text depends on the failure.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败-"));
        assertEquals("开通VIP", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        controller.pause().stop().destroy();
    }

    @Test
    public void eachDeepLinkOpensItsOneScreen() {
        String[] links = {"ivyleague://album?position=1", "ivyleague://series?rid=102&child_id=10201",
                "ivyleague://play?rid=109&child_id=10902"};
        Class<?>[] screens = {AlbumListActivity.class, ReadyPlayActivity.class, PlayerActivity.class};
        for (int i = 0; i < links.length; i++) {
            // Asks the package manager which activities accept the link as a browsable VIEW
            // intent, which matches against the manifest's intent filters.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(links[i])).addCategory(Intent.CATEGORY_BROWSABLE), 0);
            assertEquals(1, found.size());
            assertEquals(screens[i].getName(), found.get(0).activityInfo.name);
        }
    }
}
