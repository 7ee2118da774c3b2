package com.torvoto.ivyleague;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.ixdatia.datasdk.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import me.jessyan.autosize.InitProvider;
import server.BackendServer;

/**
 * Runs the app on a TV-sized screen against the backend stand-in of stubs/server, started anew
 * for each test on the port that the SDK's BASE_URL names.
 */
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        UserInfo.cloneUser(new UserInfo());
        // Android creates the manifest's providers with the app; Robolectric only when one is asked for.
        Robolectric.setupContentProvider(InitProvider.class, "com.torvoto.ivyleague.autosize-init");
        // Screens left open by earlier tests stay subscribed to the default bus: start a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = BackendServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs the device in through the backend, then gives its user VIP days and bought series in the
     * running stand-in's state: the stand-in itself offers no way to either.
     */
    @SuppressWarnings("unchecked")
    protected void member(String device, int vipDays, int... bought) throws Exception {
        String uid = new JsonParser().parse(new InputStreamReader(new URL("http://127.0.0.1:18080/api.php?mod=baba&ac=login&diu="
                + device).openStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        Field users = BackendServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<String, ?>) users.get(server)).get(uid);
        Field days = user.getClass().getDeclaredField("remaindays");
        Field paid = user.getClass().getDeclaredField("paid");
        days.setAccessible(true);
        paid.setAccessible(true);
        days.setInt(user, vipDays);
        for (int rid : bought) {
            ((Set<Integer>) paid.get(user)).add(rid);
        }
    }

    /** Lets the main looper run until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
