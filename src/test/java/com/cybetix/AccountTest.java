/*
 * Robolectric tests that drive the account screens as a user would. Each screen is built with an
 * `ActivityController`, fields are typed into, buttons are clicked, and the outcome is read from
 * the latest toast, the stored `UserConfig` values or the next started intent. `next()` takes that
 * intent and builds the screen it names. `setUp` clears static state through `Harness` and obtains
 * the loopback server. Answers arrive on the main thread, so `waitUntil` runs the main looper
 * until a toast or a finishing screen appears. `fails()` stops the server to show the failure path
 * and then starts an empty one, so accounts a test needs afterwards are made again with
 * `Harness.account`.
 */
package com.cybetix;

import static com.cybetix.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.MD5Util;
import com.cybetix.electronicthermometer.R;
import com.cybetix.service.UpdataService;
import com.cybetix.view.activity.*;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import cloudapi.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The account screens (log-in, registration, passwords, nickname, logout, feedback, version check), against the cloud API's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Application context, used to read strings and the `UserConfig` values the screens store.
     */
    private Context context;
    /**
     * Replaced whenever `fails()` restarts the server; tests read texted codes (`lastCode`,
     * `texts`) and stored feedback from it.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before `server()` so that EventBus registrations, the database helper and the
        // current tab left by an earlier test are forgotten first.
        Harness.reset();
        server = Harness.server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registerWithTheTextedCode() throws Exception {
        // `Harness` keeps the server in a static field until it is stopped, so each test uses its
        // own number to keep its account apart from the others.
        String phone = "13904000001";
        Activity login = open(LoginActivity.class, null).get();
        click(login, R.id.btnReg);
        Activity r = next(login, RegisterActivity.class).get();
        click(r, R.id.textRegistAgreement);
        next(r, RegistAgreementActivity.class);
        // Clicking "send code" with an empty phone field only shows the `phone_not_empty` toast.
        check(r, R.id.textSendTip, R.string.phone_not_empty);
        type(r, R.id.editPhone, phone);
        Harness.stopServer(); // a failed or refused code request says so, and the code may be asked for again
        click(r, R.id.textSendTip);
        waitUntil(() -> s(R.string.request_fail).equals(toast()));
        HttpServer refuse = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refuse.createContext("/User/SendMobileCode.aspx", ex -> { // other requests get 404
            byte[] no = "{\"Status\":\"1\",\"Explain\":\"短信发送失败\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, no.length);
            ex.getResponseBody().write(no);
            ex.close();
        });
        refuse.start();
        System.setProperty("http.proxyPort", String.valueOf(refuse.getAddress().getPort()));
        click(r, R.id.textSendTip);
        waitUntil(() -> "短信发送失败".equals(toast()));
        refuse.stop(0);
        // The server is still null after `stopServer`, so this starts a new replacement and points
        // the proxy port back at it.
        server = Harness.server();
        click(r, R.id.textSendTip);
        waitUntil(() -> s(R.string.send_suceess).equals(toast()));
        // The code the server recorded for this number, which stands for what the user would read
        // in the text message.
        String code = server.lastCode(phone);
        check(r, R.id.btnRegister, R.string.code_not_empty);
        type(r, R.id.editVerificationCode, code);
        check(r, R.id.btnRegister, R.string.password_not_empty);
        type(r, R.id.editPwd, "pw4001");
        // This value is always wrong: it is `"1000"`, unless the real code is `"1000"`, in which
        // case it is `"1001"`.
        type(r, R.id.editVerificationCode, code.equals("1000") ? "1001" : "1000");
        check(r, R.id.btnRegister, R.string.code_not_correct);
        type(r, R.id.editVerificationCode, code);
        click(r, R.id.btnRegister);
        waitUntil(r::isFinishing);
        assertEquals(s(R.string.regist_success), toast());
        assertTrue(UserConfig.getCheck(context));
        assertEquals(phone, UserConfig.getLoginUserId(context));
        // Both screens come from separate controllers, so the register screen's result code is
        // handed to the log-in screen here. Its `onActivityResult` should then open
        // `LeaguerManageActivity` with `NEWUSER` set and finish.
        shadowOf(login).receiveResult(new Intent(context, RegisterActivity.class), shadowOf(r).getResultCode(), null);
        assertTrue(next(login, LeaguerManageActivity.class).getIntent().getBooleanExtra(LeaguerManageActivity.NEWUSER, false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerCountdownResendAndTakenNumber() throws Exception {
        String phone = "13904000002";
        // The number is registered on the server in advance, so that the final registration
        // attempt is refused.
        Harness.account(phone, "pw4002");
        Activity r = open(RegisterActivity.class, null).get();
        MyConstants.MOBILE_CODE = null; // a code typed before any was asked for on this run of the app
        type(r, R.id.editVerificationCode, "1000");
        type(r, R.id.editPwd, "pw4002");
        // With no code on record, even a well-formed typed code is rejected as incorrect.
        check(r, R.id.btnRegister, R.string.code_not_correct);
        TextView tip = r.findViewById(R.id.textSendTip);
        type(r, R.id.editPhone, phone);
        tip.performClick();
        // A successful send starts the countdown shown on the tip, beginning at 59.
        waitUntil(() -> tip.getText().toString().startsWith("59"));
        server.texts.remove(phone);
        tip.performClick(); // no resend while the countdown runs
        // After 55 s the tip still ends with the countdown suffix. Six more seconds (61 in all)
        // end the countdown, and the tip returns to its plain resend label.
        idle(55);
        assertTrue(tip.getText().toString().endsWith(s(R.string.send_again_tip)));
        idle(6);
        assertNull(server.lastCode(phone));
        assertEquals("重新发送验证码", tip.getText().toString());
        // Clears the earlier `send_suceess` toast, so that the wait below can only pass on a new
        // one.
        ShadowToast.reset();
        tip.performClick();
        waitUntil(() -> s(R.string.send_suceess).equals(toast()));
        type(r, R.id.editVerificationCode, server.lastCode(phone));
        type(r, R.id.editPwd, "pw4002");
        fails(r, R.id.btnRegister);
        Harness.account(phone, "pw4002");
        click(r, R.id.btnRegister);
        waitUntil(() -> "该手机号已注册".equals(toast()));
        assertFalse(r.isFinishing());
    }

    @Test
    public void logInRefusalThenRightPasswordAndRemembered() throws Exception {
        String phone = "13904000003";
        Activity login = open(LoginActivity.class, null).get();
        type(login, R.id.editUserName, phone);
        type(login, R.id.editPassword, "pw4003");
        Harness.stopServer(); // the request fails: the spinner goes and the user is told
        click(login, R.id.btnLogin);
        waitUntil(() -> s(R.string.request_fail).equals(toast()));
        // A failed request must dismiss the progress dialog and keep the log-in screen open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || login.isFinishing());
        Harness.server();
        Harness.account(phone, "pw4003");
        type(login, R.id.editUserName, phone);
        type(login, R.id.editPassword, "wrong");
        click(login, R.id.btnLogin);
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing() || UserConfig.getCheck(context));
        type(login, R.id.editPassword, "pw4003");
        click(login, R.id.btnLogin);
        waitUntil(login::isFinishing);
        // Checked with `showedToast` because `login_success` is followed at once by
        // `add_leaguer_tip`, which becomes the latest toast.
        assertTrue(ShadowToast.showedToast(s(R.string.login_success)));
        assertEquals(s(R.string.add_leaguer_tip), toast());
        // With no leaguer number stored, a successful log-in goes to `LeaguerManageActivity`.
        next(login, LeaguerManageActivity.class); // no family member picked yet

        // Once a leaguer number is stored, logging in leads to the main screen. A freshly opened
        // log-in screen then finishes itself and opens the main screen, because the log-in was
        // remembered.
        UserConfig.putLeaguerNo(context, "40031");
        assertTrue(login(phone, "pw4003") instanceof MainNewActivity);
        Activity restarted = open(LoginActivity.class, null).get();
        assertTrue(restarted.isFinishing());
        next(restarted, MainNewActivity.class);
    }

    @Test
    public void forgottenPasswordInThreeScreens() throws Exception {
        String phone = "13904000004";
        Harness.account(phone, "pw4004");
        Activity login = open(LoginActivity.class, null).get();
        click(login, R.id.btnQuestion);
        // The controller is kept so that the first screen can be paused, stopped and destroyed
        // after it hands over.
        ActivityController<FindPasswordFirstActivity> first = next(login, FindPasswordFirstActivity.class);
        check(first.get(), R.id.btnNext, R.string.phone_not_empty);
        type(first.get(), R.id.editPhone, phone);
        click(first.get(), R.id.btnNext);
        // A successful code request finishes the first screen and starts the second one.
        waitUntil(first.get()::isFinishing);
        String code = server.lastCode(phone);
        Activity second = next(first.get(), FindPasswordSecondActivity.class).get();
        first.pause().stop().destroy();
        MyConstants.MOBILE_CODE = null; // as when the system ended the app while the user read the text
        type(second, R.id.editVerificationCode, code);
        // With `MOBILE_CODE` cleared, even the right code is rejected; the field is then emptied
        // for the checks that follow.
        check(second, R.id.btnNext, R.string.code_not_correct);
        type(second, R.id.editVerificationCode, "");

        TextView tip = second.findViewById(R.id.textSendTip);
        // The code is removed, so a resend during the countdown started by the first screen would
        // be seen; 61 idle seconds later there is still none.
        server.texts.remove(phone);
        tip.performClick(); // the code was just sent: no resend before the countdown ends
        idle(61);
        assertNull(server.lastCode(phone));
        tip.performClick();
        waitUntil(() -> s(R.string.send_suceess).equals(toast()));
        code = server.lastCode(phone);
        // The resend has just restarted the countdown, so this click sends nothing and `code`
        // stays current.
        tip.performClick(); // nor before a resend's countdown ends
        check(second, R.id.btnNext, R.string.code_not_empty);
        type(second, R.id.editVerificationCode, code.equals("1000") ? "1001" : "1000");
        check(second, R.id.btnNext, R.string.code_not_correct);
        type(second, R.id.editVerificationCode, code);
        click(second, R.id.btnNext);

        Activity reset = next(second, ResetPasswordActivity.class).get();
        check(reset, R.id.btnConfirm, R.string.new_password_not_empty);
        type(reset, R.id.editNewPassword, "new4004");
        check(reset, R.id.btnConfirm, R.string.confirm_password_not_empty);
        type(reset, R.id.editConfirmPassword, "other");
        check(reset, R.id.btnConfirm, R.string.password_not_equal);
        type(reset, R.id.editConfirmPassword, "new4004");
        // The server left by `fails()` is empty, so the account is made again before the reset can
        // apply to it.
        fails(reset, R.id.btnConfirm);
        Harness.account(phone, "pw4004");
        click(reset, R.id.btnConfirm);
        waitUntil(reset::isFinishing);
        assertEquals(s(R.string.change_success), toast());
        login(phone, "new4004");
    }

    @Test
    public void changePasswordFromSettingsWithItsChecks() throws Exception {
        String phone = "13904000005";
        Harness.account(phone, "pw4005");
        login(phone, "pw4005");
        Activity setting = open(SettingActivity.class, null).get();
        item(setting, R.id.list3, 0);
        Activity change = next(setting, ChangePasswordActivity.class).get();
        // Each row holds the old, new and confirm values and is paired with the toast at the same
        // index in `says`. The rows cover an empty field in each position, a mismatch, a wrong old
        // password and a new password equal to the old one. Each toast is read right after the
        // click, with no wait, so all six checks happen before any request is sent.
        String[][] checks = {{"", "a", "a"}, {"pw4005", "", "a"}, {"pw4005", "a", ""}, {"pw4005", "a", "b"},
                {"bad", "a", "a"}, {"pw4005", "pw4005", "pw4005"}};
        int[] says = {R.string.old_password_not_empty, R.string.new_password_not_empty, R.string.confirm_password_not_empty,
                R.string.password_not_equal, R.string.old_password_incorrect, R.string.old_password_equal_new_password};
        for (int i = 0; i < says.length; i++) {
            changePassword(change, checks[i]);
            assertEquals(s(says[i]), toast());
        }
        // The old-password field still holds `"pw4005"` from the last row, so this click passes
        // the checks and reaches the stopped server.
        type(change, R.id.editNewPassword, "new4005");
        type(change, R.id.editConfirmPassword, "new4005");
        fails(change, R.id.btnChange);
        Harness.account(phone, "pw4005");
        changePassword(change, "pw4005", "new4005", "new4005");
        waitUntil(change::isFinishing);
        assertEquals(s(R.string.change_success), toast());
        // Logs in through the API directly, bypassing the app, to confirm that the server now
        // accepts the new password.
        assertEquals("0", logIn(phone, "new4005").get("Status").getAsString());
        Activity again = open(ChangePasswordActivity.class, null).get(); // the new password is now the old one
        changePassword(again, "new4005", "third", "third");
        waitUntil(again::isFinishing);
    }

    @Test
    public void changeNicknameFromTheUserCenter() throws Exception {
        String phone = "13904000006";
        Harness.account(phone, "pw4006");
        UserConfig.putLeaguerNo(context, "40061");
        // A stored leaguer number makes the log-in land on the main screen, and `userCenter`
        // switches it to the user-centre tab.
        Activity main = userCenter(login(phone, "pw4006"));
        click(main, R.id.rowNickname);
        // Only peeks at the intent, so `next()` can still take it; `receiveResult` needs this same
        // intent to find the request code it was started with.
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity name = next(main, ChangeUserNameActivity.class).get();
        check(name, R.id.btnComplete, R.string.nickname_not_empty);
        type(name, R.id.editNickName, "小明4006");
        fails(name, R.id.btnComplete);
        Harness.account(phone, "pw4006");
        click(name, R.id.btnComplete);
        waitUntil(name::isFinishing);
        // Delivers the nickname screen's result to the main screen, where
        // `UserCenterFragment.onActivityResult` updates `textName`.
        shadowOf(main).receiveResult(request, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("小明4006", ((TextView) main.findViewById(R.id.textName)).getText().toString());
        // The new nickname is stored on the server as well, not just on screen.
        assertEquals("小明4006", logIn(phone, "pw4006").get("Nickname").getAsString());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        String phone = "13904000007";
        Harness.account(phone, "pw4007");
        UserConfig.putLeaguerNo(context, "40071");
        Activity main = userCenter(login(phone, "pw4007"));
        click(main, R.id.rowSetting);
        Activity setting = next(main, SettingActivity.class).get();
        click(setting, R.id.btnLogout);
        // Logging out finishes both the main screen and the settings screen, clears the stored
        // log-in and opens a log-in screen that stays open.
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertFalse(UserConfig.getCheck(context));
        assertEquals("", UserConfig.getLoginUserId(context));
        assertFalse(next(setting, LoginActivity.class).get().isFinishing());
    }

    @Test
    public void feedbackFromSettings() throws Exception {
        String phone = "13904000008";
        Harness.account(phone, "pw4008");
        login(phone, "pw4008");
        Activity setting = open(SettingActivity.class, null).get();
        item(setting, R.id.list1, 1);
        Activity feedback = next(setting, FeedBackActivity.class).get();
        // Content made only of spaces is treated as empty.
        type(feedback, R.id.editFeedBack, "   ");
        check(feedback, R.id.btnSend, R.string.content_not_empty);
        type(feedback, R.id.editFeedBack, "连接很快 4008");
        click(feedback, R.id.btnSend);
        waitUntil(feedback::isFinishing);
        assertEquals(s(R.string.thanks), toast());
        synchronized (server) {
            JsonObject kept = server.feedback.get(server.feedback.size() - 1);
            assertEquals("连接很快 4008", kept.get("Contents").getAsString());
            // The feedback is filed under the member ID from `UserConfig`, not under the phone
            // number.
            assertEquals(UserConfig.getMemberID(context), kept.get("UserName").getAsString());
        }
    }

    @Test
    public void versionCheckOffersTheReleaseAndUpdataServiceInstallsIt() throws Exception {
        // Opening the main screen triggers a version check; `update()` waits for its dialog
        // offering 1.1 and accepts it.
        Activity main = open(MainNewActivity.class, null).get();
        Intent service = update(main);
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://server.example/Download/app.apk", service.getStringExtra("URL"));
        Activity setting = open(SettingActivity.class, null).get();
        // Clears the main screen's dialog, so that `update()` can only find the one opened from
        // settings.
        ShadowAlertDialog.reset();
        item(setting, R.id.list1, 2);
        assertEquals(service.getStringExtra("URL"), update(setting).getStringExtra("URL"));

        // Runs the download service on the offered URL. On success it starts a `VIEW` intent for
        // an APK whose file holds the bytes the server served.
        Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("智能体温计 1.1 安装包", new String(Files.readAllBytes(Paths.get(install[0].getData().getPath())), StandardCharsets.UTF_8));

        // A URL the server does not have should produce the "下载失败" toast and start no install.
        service.putExtra("URL", "http://server.example/Download/none.apk");
        Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 2);
        waitUntil(() -> "下载失败".equals(toast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String toast() {
        // `String.valueOf` turns "no toast yet" (null) into `"null"`, so the equality checks in
        // the tests never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs the delayed tasks that fall due; this is how
        // the 60 s countdowns are stepped through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String s(int id) {
        return context.getString(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only suits checks that show their toast at once, because the toast is read without waiting.
     */
    private void check(Activity a, int id, int message) {
        click(a, id);
        assertEquals(s(message), toast());
    }

    /** A request sent with the API replacement stopped: the spinner goes and the user is told; then a new, empty one. */
    private void fails(Activity a, int button) throws Exception {
        Harness.stopServer();
        click(a, button);
        waitUntil(() -> s(R.string.request_fail).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || a.isFinishing());
        // The test's `server` field now refers to the new, empty server, so codes and accounts
        // recorded before are gone.
        server = Harness.server();
    }

    private static void item(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // The row view is built from the adapter, so the click does not depend on the list having
        // laid out its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes (and so consumes) the next intent the screen started, asserts its target class,
        // then builds that screen with the intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private Activity login(String phone, String password) throws Exception {
        Activity login = open(LoginActivity.class, null).get();
        type(login, R.id.editUserName, phone);
        type(login, R.id.editPassword, password);
        click(login, R.id.btnLogin);
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Returns whichever screen the log-in started: the main screen when a leaguer number is
        // stored, otherwise `LeaguerManageActivity`.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
    }

    private static Activity userCenter(Activity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void changePassword(Activity a, String... oldNewConfirm) {
        type(a, R.id.editOldPassword, oldNewConfirm[0]);
        type(a, R.id.editNewPassword, oldNewConfirm[1]);
        type(a, R.id.editConfirmPassword, oldNewConfirm[2]);
        click(a, R.id.btnChange);
    }

    private static Intent update(Activity a) throws Exception {
        AlertDialog[] d = new AlertDialog[1];
        // Waits for a showing alert whose message starts with the version name 1.1, then accepts
        // it and returns the service intent that was started.
        waitUntil(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && String.valueOf(shadowOf(d[0]).getMessage()).startsWith("版本名称:1.1"));
        d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedService();
    }

    private JsonObject logIn(String phone, String password) throws Exception {
        // Sends the password as its MD5 hash from `MD5Util`.
        return Harness.post("/User/LoginJson.aspx", "Mobile", phone, "Pwd", MD5Util.GetMD5Code(password));
    }
}
