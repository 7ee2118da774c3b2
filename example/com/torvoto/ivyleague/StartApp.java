package com.torvoto.ivyleague;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdatia.datasdk.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import me.jessyan.autosize.InitProvider;
import server.BackendServer;

/**
 * Starts the app as a TV would, here under Robolectric with the backend stand-in: the launcher
 * activity hands over to the home screen, whose texts are printed and whose picture is written to
 * target/home.png. Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(18080);
        // Android creates the manifest's providers with the app; Robolectric only when one is asked for.
        Robolectric.setupContentProvider(InitProvider.class, "com.torvoto.ivyleague.autosize-init");
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AppTest.waitFor(welcome::isFinishing);
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(welcome).getNextStartedActivity()).setup().get();
            RecyclerView list = main.findViewById(R.id.rv_home_list);
            AppTest.waitFor(() -> list.getAdapter() != null && !UserInfo.getInstance().id.isEmpty());
            // The covers arrive from the stand-in on Glide's threads.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(40);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            }
            System.out.println("buttons: " + ((TextView) main.findViewById(R.id.tv_account)).getText()
                    + " | " + ((TextView) main.findViewById(R.id.tv_login)).getText());
            System.out.println("home: " + String.join(" | ", HomeTest.cellTexts(list)));

            View root = main.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/home.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/home.png");
        } finally {
            server.stop();
        }
    }
}
