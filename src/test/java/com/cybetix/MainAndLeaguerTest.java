/*
 * Tests the main screen and the family-member screens under Robolectric against the test server.
 * It covers tab switching and title buttons, the back-twice exit, and the new-user path from login
 * through choosing a member. It also covers adding, editing and deleting members, and behaviour
 * offline and when requests fail. setUp registers a new account per test but leaves the app signed
 * out, so tests needing a session call loggedIn() first. Started screens are read from the
 * starting activity's intent queue and built from that intent, and results are checked on screen
 * and through the server's member list.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cybetix.common.UserConfig;
import com.cybetix.electronicthermometer.R;
import com.cybetix.view.activity.CalendarActivity;
import com.cybetix.view.activity.DeviceListActivity;
import com.cybetix.view.activity.LeaguerActivity;
import com.cybetix.view.activity.LeaguerManageActivity;
import com.cybetix.view.activity.LoginActivity;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.fragment.HistoryFragment;
import com.cybetix.view.fragment.RemindFragment;
import com.cybetix.view.fragment.ThermometerFragment;
import com.cybetix.view.fragment.UserCenterFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainAndLeaguerTest {

    /**
     * Counts accounts across the tests of one run, so each test gets its own number.
     */
    private static int accounts;
    private Context context;
    private String mobile;
    private String member;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.server();
        context = RuntimeEnvironment.getApplication();
        // A fixed prefix plus the counter in four digits, 13955000001 for the first test, unique
        // while the counter stays below 10000.
        mobile = String.format("1395500%04d", ++accounts);
        member = Harness.account(mobile, "pw123456");
    }

    @Test
    public void mainScreenTabsTitleButtonsAndBackTwice() throws Exception {
        ActivityController<MainNewActivity> c = Robolectric.buildActivity(MainNewActivity.class).setup();
        Activity main = c.get();
        ViewGroup panel = (ViewGroup) main.findViewById(R.id.bottom_layout);
        int[] titles = {R.string.thermometer, R.string.history, R.string.remind, R.string.user_center};
        Class<?>[] fragments = {ThermometerFragment.class, HistoryFragment.class, RemindFragment.class, UserCenterFragment.class};
        // Tabs are visited as history, remind, user center and back to thermometer, so the first
        // tab is checked after leaving it rather than in its initial state.
        for (int i : new int[]{1, 2, 3, 0}) {
            if (i == 0) {
                // another screen (the user center's settings) covers the main screen and closes
                main.findViewById(R.id.rowSetting).performClick();
                // The main screen is stopped and restarted as it would be behind the settings
                // screen, and the tab switch after it must still work.
                c.pause().stop().restart().resume();
            }
            panel.getChildAt(i).performClick();
            idle();
            assertEquals(main.getString(titles[i]), text(main, R.id.textTitle));
            assertEquals(fragments[i], main.getFragmentManager().findFragmentById(R.id.fragment_content).getClass());
            // A single child in the container shows the old fragment's view was replaced, not
            // stacked.
            assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_content)).getChildCount());
        }
        // Drains the settings screen's intent so the checks below read the title buttons' intents.
        next(main);
        // On the thermometer tab the right button opens the device list and the left the member
        // manager; on history the right one opens the calendar.
        main.findViewById(R.id.imgRight).performClick();
        assertEquals(DeviceListActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.imgLeft).performClick();
        assertEquals(LeaguerManageActivity.class.getName(), next(main).getComponent().getClassName());
        panel.getChildAt(1).performClick();
        main.findViewById(R.id.imgRight).performClick();
        assertEquals(CalendarActivity.class.getName(), next(main).getComponent().getClassName());

        // The first back press only warns with a toast and the process lives; a second press
        // starts the home screen and kills the process.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(next(main).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void newUserPicksAMemberAndGoesOnToTheMainScreen() throws Exception {
        // The member exists before login, so the manager lists one unselected entry.
        addOnServer("小红");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.editPassword)).setText("pw123456");
        login.findViewById(R.id.btnLogin).performClick();
        // Login answers asynchronously; peek leaves the intent in place for next() to take.
        Harness.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = next(login);
        // Login flags the manager's intent as a new user, and the manager then hides its back
        // button.
        assertTrue(intent.getBooleanExtra(LeaguerManageActivity.NEWUSER, false));
        Activity manage = Robolectric.buildActivity(LeaguerManageActivity.class, intent).setup().get();
        assertEquals(View.GONE, manage.findViewById(R.id.imgLeft).getVisibility());
        ListView list = listOf(manage, 1);
        assertFalse(checked(list, 0));
        // Picking a member stores its name and closes the manager, which starts the main screen.
        shadowOf(list).performItemClick(0);
        assertTrue(manage.isFinishing());
        assertEquals("小红", UserConfig.getLeaguerName(context));
        Activity main = Robolectric.buildActivity(MainNewActivity.class, next(manage)).setup().get();

        main.findViewById(R.id.imgLeft).performClick();
        Activity again = Robolectric.buildActivity(LeaguerManageActivity.class, next(main)).setup().get();
        // Reopened from the main screen, the manager shows the chosen member checked, and its left
        // button closes it.
        assertTrue(checked(listOf(again, 1), 0));
        again.findViewById(R.id.imgLeft).performClick();
        assertTrue(again.isFinishing());
        // The stored member number is the one the server lists.
        assertEquals(UserConfig.getLeaguerNo(context), serverList().get(0).getAsJsonObject().get("LeaguerNo").getAsString());
    }

    @Test
    public void addNeedsNameThenSex() throws Exception {
        // CURTYPE 0 opens the form to add a member; saving checks the name first, then the sex,
        // and the form stays open on either failure.
        Activity form = Robolectric.buildActivity(LeaguerActivity.class, new Intent().putExtra("CURTYPE", 0)).setup().get();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(form.getString(R.string.name_not_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editName)).setText("小刚");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(form.getString(R.string.select_sex), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void addedBirthdayComesBackInTheEditFormAndEditSaves() throws Exception {
        loggedIn();
        ActivityController<LeaguerManageActivity> c = Robolectric.buildActivity(LeaguerManageActivity.class).setup();
        Activity manage = c.get();
        // Waits for the list request's spinner to close before adding.
        waitLoaded();
        manage.findViewById(R.id.btnAdd).performClick();
        Activity form = Robolectric.buildActivity(LeaguerActivity.class, next(manage)).setup().get();
        ((EditText) form.findViewById(R.id.editName)).setText("小明");
        ((RadioButton) form.findViewById(R.id.radioMale)).setChecked(true);
        form.findViewById(R.id.editBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, so (2010, 2, 5) is 5 March 2010, which the server stores
        // as 2010/03/05 00:00:00.
        picker.updateDate(2010, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(form, R.id.editBirthday).contains("2010"));
        form.findViewById(R.id.btnSave).performClick();
        Harness.waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2010/03/05 00:00:00", serverList().get(0).getAsJsonObject().get("Birthday").getAsString());

        // Taking the manager through stop and restart reloads the list, so the new member appears.
        c.pause().stop().restart().resume();
        ListView list = listOf(manage, 1);
        list.getChildAt(0).performLongClick();
        // In the long-press menu, item 0 edits and item 1 deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity edit = Robolectric.buildActivity(LeaguerActivity.class, next(manage)).setup().get();
        assertEquals("小明", text(edit, R.id.editName));
        // The edit form shows the stored birthday in its own date format.
        assertEquals("2010年03月05日", text(edit, R.id.editBirthday));
        assertTrue(((RadioButton) edit.findViewById(R.id.radioMale)).isChecked());
        ((EditText) edit.findViewById(R.id.editName)).setText("小明明");
        edit.findViewById(R.id.btnSave).performClick();
        Harness.waitUntil(edit::isFinishing);
        JsonObject saved = serverList().get(0).getAsJsonObject();
        assertEquals("小明明", saved.get("Nickname").getAsString());
        // Saving a new name keeps the birthday, so the edit sends it back unchanged.
        assertEquals("2010/03/05 00:00:00", saved.get("Birthday").getAsString());
    }

    @Test
    public void deletingTheCurrentMemberClearsIt() throws Exception {
        loggedIn();
        addOnServer("小军");
        addOnServer("小芳");
        // The first member the server lists is made current, number and name both.
        String no = serverList().get(0).getAsJsonObject().get("LeaguerNo").getAsString();
        UserConfig.putLeaguerNo(context, no);
        UserConfig.putLeaguerName(context, "小军");
        Activity manage = Robolectric.buildActivity(LeaguerManageActivity.class).setup().get();
        ListView list = listOf(manage, 2);
        // Deleting the second row leaves the current member's number untouched.
        list.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        listOf(manage, 1);
        assertEquals(manage.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(no, UserConfig.getLeaguerNo(context));
        // Deleting the last remaining row, the current member, empties both the stored number and
        // the stored name.
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Harness.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("", UserConfig.getLeaguerNo(context));
        assertEquals("", UserConfig.getLeaguerName(context));
        assertEquals(0, serverList().size());
    }

    @Test
    public void offlineTheListSaysSoAndLoadsWhenTheNetworkReturns() throws Exception {
        loggedIn();
        addOnServer("小兰");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Mobile and wifi both report disconnected, and the manager shows the offline toast when
        // it opens.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        Activity manage = Robolectric.buildActivity(LeaguerManageActivity.class).setup().get();
        assertEquals(manage.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        // A broadcast while still offline loads nothing.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ListView list = (ListView) manage.findViewById(R.id.listLeaguer);
        assertEquals(0, list.getAdapter().getCount());

        // Restoring the earlier network and broadcasting again makes the list load its one member.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        listOf(manage, 1);
    }

    @Test
    public void failedRequestsCloseTheSpinnerAndSaySo() throws Exception {
        loggedIn();
        addOnServer("小军");
        Activity manage = Robolectric.buildActivity(LeaguerManageActivity.class).setup().get();
        ListView list = listOf(manage, 1);
        Harness.stopServer(); // delete, edit, add and the list each fail: the spinner goes, the user is told
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        failed();
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The edit form gets the member from the manager's intent; the add form below is filled
        // past both checks, so its save reaches the server.
        Activity edit = Robolectric.buildActivity(LeaguerActivity.class, next(manage)).setup().get();
        edit.findViewById(R.id.btnSave).performClick();
        failed();
        Activity add = Robolectric.buildActivity(LeaguerActivity.class, new Intent().putExtra("CURTYPE", 0)).setup().get();
        ((EditText) add.findViewById(R.id.editName)).setText("小刚");
        ((RadioButton) add.findViewById(R.id.radioMale)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        failed();
        // A new manager's list request fails too.
        Robolectric.buildActivity(LeaguerManageActivity.class).setup();
        failed();
        // Neither form closes on a failed save.
        assertFalse(edit.isFinishing() || add.isFinishing());
    }

    private void failed() throws Exception {
        // Taken straight after the action, so it is the dialog the request opened.
        Dialog spinner = ShadowDialog.getLatestDialog();
        Harness.waitUntil(() -> context.getString(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isShowing());
        // Clearing the toasts makes the next failed() wait for a new message instead of matching
        // this one.
        ShadowToast.reset();
    }

    /** What LoginActivity keeps of a login. */
    private void loggedIn() {
        // Setting the member id and login id signs the app in without the login screen.
        UserConfig.putMemberID(context, member);
        UserConfig.putLoginUserId(context, mobile);
    }

    private void addOnServer(String name) throws Exception {
        // Adds with the member id and an empty birthday; the answer is not checked.
        Harness.post("/User/LeaguerAddJson.aspx", "UserName", member, "Name", name, "Sex", "女", "Birthday", "");
    }

    private JsonArray serverList() throws Exception {
        // The list is asked for by mobile number, while adding uses the member id.
        return Harness.post("/User/LeaguerListJson.aspx", "UserName", mobile).getAsJsonArray("DataList");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void waitLoaded() throws Exception {
        // Done once the latest dialog, the loading spinner, is hidden.
        Harness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The member list once it holds n entries, laid out. */
    private static ListView listOf(Activity manage, int n) throws Exception {
        ListView list = (ListView) manage.findViewById(R.id.listLeaguer);
        // Both the adapter count and the laid-out child count must reach n, so getChildAt(i)
        // returns a row that can be clicked.
        Harness.waitUntil(() -> list.getAdapter().getCount() == n && list.getChildCount() == n);
        return list;
    }

    private static boolean checked(ListView list, int position) {
        // A row counts as checked when its tick is visible, judged on a freshly built row view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.itemCheck).getVisibility() == View.VISIBLE;
    }

    private static Intent next(Activity activity) {
        // Removes the intent it returns, so each started screen is read once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
