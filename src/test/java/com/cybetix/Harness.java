package com.cybetix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybetix.model.database.DatabaseHelper;
import com.cybetix.view.activity.MainNewActivity;

import cloudapi.ApiServer;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helpers: the cloud API's replacement on loopback (the app's URLs reach it through Java's
 * proxy setting), waiting for answers that arrive on the main thread, and a clean start for each test.
 */
public final class Harness {

    private static ApiServer server;

    private Harness() {
    }

    public static ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Forgets what an earlier test left in static fields: screens registered with the EventBus,
     * the database helper opened on an earlier test's application and the main screen's current
     * tab. Call it before each test.
     */
    public static void reset() throws Exception {
        clear(EventBus.class, "defaultInstance");
        clear(DatabaseHelper.class, "instance");
        MainNewActivity.currFragTag = "";
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
