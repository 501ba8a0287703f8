package com.cybetix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybetix.common.GetCodeUtil;
import com.cybetix.common.MyConstants;
import com.cybetix.model.database.DatabaseHelper;
import com.cybetix.view.activity.MainNewActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cloudapi.ApiServer;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** Stops the cloud API's replacement, so the app's requests fail; the next server() starts a new one. */
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /** Posts a request to the cloud API, as another phone would, and returns its answer. */
    public static JsonObject post(String path, String... fields) throws Exception {
        JsonObject q = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            q.addProperty(fields[i], fields[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(MyConstants.HOST + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(q.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** An account made through the server's own API, a texted code then registration; its MemberID. */
    public static String account(String mobile, String password) throws Exception {
        String msg = "验证码4321";
        post("/User/SendMobileCode.aspx", "Mobile", mobile, "Msg", msg, "Key", GetCodeUtil.getCode(mobile, msg));
        return post("/User/RegisterForVerifyCodeJson.aspx", "Mobile", mobile, "Pwd", password, "Nickname", mobile,
                "VerifyCode", "4321").get("MemberID").getAsString();
    }

    /** Adds a family member to the account; its LeaguerNo. */
    public static String leaguer(String member, String name) throws Exception {
        post("/User/LeaguerAddJson.aspx", "UserName", member, "Name", name, "Sex", "男", "Birthday", "2010-3-5");
        JsonArray list = post("/User/LeaguerListJson.aspx", "UserName", member).getAsJsonArray("DataList");
        return list.get(list.size() - 1).getAsJsonObject().get("LeaguerNo").getAsString();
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
