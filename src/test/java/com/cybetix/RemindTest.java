/*
 * Drives the remind tab of MainNewActivity and the RemindActivity add and edit screen under
 * Robolectric. It checks four things against each other: the list rows, the reminds held by
 * Harness's server, the local RemindDao table and the alarms scheduled with AlarmManager. Each
 * test starts from setUp's new account and member, opens the tab through openTab, reaches
 * RemindActivity through next, and returns with back. The helpers share the fields main, screen
 * and list: openTab sets main and list, next sets screen, and back clears screen. So back and next
 * need openTab to have run first, and server state is read only through mine under the server's
 * lock.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetix.common.UserConfig;
import com.cybetix.common.util.SPUtils;
import com.cybetix.electronicthermometer.R;
import com.cybetix.entity.Remind;
import com.cybetix.model.database.RemindDao;
import com.cybetix.service.RequestAlarmReceiver;
import com.cybetix.view.activity.LeaguerManageActivity;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.activity.RemindActivity;
import com.cybetix.view.custom.PickerView;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    private Context context;
    /**
     * Member id returned by Harness.account for this test's account; mine keeps only server
     * reminds whose UserName equals it.
     */
    private String member;
    private ActivityController<MainNewActivity> main;
    /**
     * The RemindActivity that next built, or null; back destroys it before restarting main, so at
     * most one remind screen is alive.
     */
    private ActivityController<RemindActivity> screen;
    /**
     * Assigned inside openTab's wait once the tab's ListView exists; every row check and waitRows
     * read it.
     */
    private ListView list;

    /** An account and its current family member, made through the app's own server classes. */
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.server();
        context = RuntimeEnvironment.getApplication();
        // Builds an 11-digit number from 1578 and seven clock digits. For example, nanoTime
        // 12345678901234 gives /1000 = 12345678901, then %10000000 = 5678901, so the number is
        // 15785678901. %07d pads smaller remainders with zeros.
        String mobile = "1578" + String.format("%07d", (System.nanoTime() / 1000) % 10000000);
        member = Harness.account(mobile, "abc123");
        String leaguerNo = Harness.leaguer(member, "小明");
        // Stores the login, member id and member number through UserConfig, so the screens open as
        // this user with this member chosen.
        UserConfig.putLoginUserId(context, mobile);
        UserConfig.putMemberID(context, member);
        UserConfig.putLeaguerNo(context, leaguerNo);
        // Registers a 60000 ms ringtone with no preparation delay for the default ringtone URI, so
        // ShadowMediaPlayer can start it when RequestAlarmReceiver plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * With no member chosen, the add button goes to LeaguerManageActivity with a tip toast. With
     * the member restored, the form is filled as 08:30, measurement, repeating and remarked, then
     * the server record and the new row are checked.
     */
    @Test
    public void addsARemindFromTheRemindTab() throws Exception {
        String leaguerNo = UserConfig.getLeaguerNo(context);
        UserConfig.putLeaguerNo(context, ""); // no family member chosen: the family list opens with a tip
        // No reminds exist for this member yet, so the tab waits for zero rows.
        openTab(0);
        list.getRootView().findViewById(R.id.layAdd).performClick();
        assertEquals(LeaguerManageActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context.getString(R.string.add_leaguer_tip), ShadowToast.getTextOfLatestToast());
        UserConfig.putLeaguerNo(context, leaguerNo);
        // A new main screen is built after the member number is restored, so the add button now
        // reaches the remind form.
        openTab(0);
        list.getRootView().findViewById(R.id.layAdd).performClick();
        RemindActivity add = next();
        assertEquals("添加提醒", text(add.getWindow().getDecorView(), R.id.textTitle));
        add.findViewById(R.id.radioCeliang).performClick();
        // Drags the pickers by 8 and 30 items; the assert below expects 08:30, so both pickers
        // start at 0 and one item of drag moves one value.
        pick(add.findViewById(R.id.hoursPv), 8);
        pick(add.findViewById(R.id.minutesPv), 30);
        // Clicking the checkbox turns repeat on, which the server record shows as "true".
        add.findViewById(R.id.chkRepeat).performClick();
        ((TextView) add.findViewById(R.id.txtRemark)).setText("饭后");
        add.findViewById(R.id.btnSubmit).performClick();
        // The toast and the server record are only read once the screen finishes after the save.
        Harness.waitUntil(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject r = mine().get(0);
        // Joining the four fields into one string lets one assert report all of them at once.
        assertEquals("08:30 celiang true 饭后", s(r, "RemindTime") + " " + s(r, "RemindWay") + " " + s(r, "Repeat") + " " + s(r, "Explain"));
        assertEquals("true", s(r, "Status")); // uploaded without Status: on
        // Destroys the add screen and restarts main, whose reload must show exactly the one new
        // row.
        back(1);
        // The row text is the remind time followed by the label for its way.
        assertEquals("08:30-测量体温", text(list.getChildAt(0), R.id.textContent));
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.chkStatus)).isChecked());
    }

    /** Editing and deleting from the list; each reload cancels the alarms it made before. */
    @Test
    public void editsAndDeletesFromTheListWithoutStaleAlarms() throws Exception {
        upload("celiang", "true", "");
        openTab(1);
        // Once the tab has loaded, one alarm is armed for the remind that is on.
        Harness.waitUntil(() -> alarms().size() == 1);
        // Clicking row 0 starts RemindActivity in edit mode, which next picks up.
        list.performItemClick(list.getChildAt(0), 0, 0);
        RemindActivity edit = next();
        assertEquals("编辑提醒", text(edit.getWindow().getDecorView(), R.id.textTitle));
        edit.findViewById(R.id.radioFuyao).performClick();
        edit.findViewById(R.id.btnSubmit).performClick();
        Harness.waitUntil(edit::isFinishing);
        assertEquals("fuyao", s(mine().get(0), "RemindWay"));
        back(1);
        assertTrue(text(list.getChildAt(0), R.id.textContent).endsWith("-服药时间"));
        // Waits for the reload to arm an alarm whose REMIND_WAY is fuyao, then requires a count of
        // 1, so the earlier celiang alarm must have been cancelled and not left beside it.
        Harness.waitUntil(() -> alarms().stream().anyMatch(a -> "fuyao".equals(intent(a).getStringExtra("REMIND_WAY"))));
        assertEquals(1, alarms().size());

        list.performItemClick(list.getChildAt(0), 0, 0);
        RemindActivity delete = next();
        delete.findViewById(R.id.btnDelete).performClick();
        Harness.waitUntil(delete::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(mine().isEmpty());
        // After the delete, the reload lists no rows, and the alarm for the deleted remind must go
        // too.
        back(0);
        Harness.waitUntil(() -> alarms().isEmpty());

        // Uploaded straight to the server, so the reload in back(1) lists it.
        upload("celiang", "true", "");
        back(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        RemindActivity failed = next();
        Harness.stopServer(); // a failed delete closes its spinner and says so
        failed.findViewById(R.id.btnDelete).performClick();
        Harness.waitUntil(() -> context.getString(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the delete spinner; after the failure it must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Offline the tab reads the local table; adds, edits and deletes reach the server when the network returns. */
    @Test
    public void offlineChangesArePushedWhenTheNetworkReturns() throws Exception {
        // kept is edited offline and gone is deleted offline; both GUIDs are looked up on the
        // server after the push.
        String kept = upload("celiang", "true", "改");
        String gone = upload("celiang", "true", "删");
        openTab(2);
        Harness.waitUntil(() -> alarms().size() == 2); // the local table is written
        // From here the shadow ConnectivityManager reports no active network, so the reload lists
        // from the local table.
        network(false);
        back(2);

        list.getRootView().findViewById(R.id.layAdd).performClick();
        RemindActivity add = next();
        add.findViewById(R.id.radioCeliang).performClick();
        ((TextView) add.findViewById(R.id.txtRemark)).setText("离线");
        add.findViewById(R.id.btnSubmit).performClick();
        Harness.waitUntil(add::isFinishing);
        back(3);
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.chkStatus)).isChecked()); // added offline: on, with an alarm
        // Two alarms for the uploaded reminds plus one for the offline add.
        assertEquals(3, alarms().size());

        list.performItemClick(list.getChildAt(2), 2, 2); // added and edited offline: still an add
        RemindActivity again = next();
        ((TextView) again.findViewById(R.id.txtRemark)).setText("离线改");
        again.findViewById(R.id.btnSubmit).performClick();
        Harness.waitUntil(again::isFinishing);
        back(3);

        // Row 0 is kept, the first upload; switching it to fuyao offline must reach the server as
        // an edit.
        list.performItemClick(list.getChildAt(0), 0, 0);
        RemindActivity edit = next();
        edit.findViewById(R.id.radioFuyao).performClick();
        edit.findViewById(R.id.btnSubmit).performClick();
        Harness.waitUntil(edit::isFinishing);
        back(3);

        // Row 1 is gone, the second upload.
        list.performItemClick(list.getChildAt(1), 1, 1);
        RemindActivity delete = next();
        delete.findViewById(R.id.btnDelete).performClick();
        Harness.waitUntil(delete::isFinishing);
        back(2); // the deleted one is hidden, the added one shown
        assertTrue(text(list.getChildAt(0), R.id.textContent).endsWith("-服药时间"));
        assertEquals(2, mine().size()); // nothing sent yet

        // Turns the network on in the shadow, then broadcasts CONNECTIVITY_ACTION so registered
        // receivers see the change.
        network(true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.waitUntil(() -> {
            // Locks the server as mine does, so the map is not read while the server thread writes
            // it.
            synchronized (Harness.server()) {
                Map<String, JsonObject> all = Harness.server().reminds;
                return !all.containsKey(gone) && "fuyao".equals(s(all.get(kept), "RemindWay"))
                        && mine().stream().anyMatch(r -> "离线改".equals(s(r, "Explain")));
            }
        });
        Harness.waitUntil(() -> new RemindDao(context).getAllObject().size() == 2); // the pushed delete's row is gone
    }

    /** A remind that is on rings at its time, repeating daily when it repeats; "关闭" stops the ringtone. */
    @Test
    public void alarmRingsAtTheRemindTime() throws Exception {
        // Both uploads use the current minute; this remind's HH:mm is kept to build the expected
        // trigger time.
        String time = s(Harness.server().reminds.get(upload("celiang", "true", "饭后")), "RemindTime");
        upload("fuyao", "false", "一次");
        openTab(2);
        Harness.waitUntil(() -> alarms().size() == 2);
        // The expected trigger is today at that hour and minute with seconds zeroed. For example,
        // "14:07" gives substring(0, 2) = 14 and substring(3) = 07, i.e. 7. The comparison is in
        // whole seconds, so milliseconds are dropped.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        at.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)));
        at.set(Calendar.SECOND, 0);
        ScheduledAlarm daily = null;
        for (ScheduledAlarm a : alarms()) {
            assertEquals(at.getTimeInMillis() / 1000, a.triggerAtTime / 1000);
            // The REMARK extra carries the remind's explain text, which tells the repeating remind
            // from the one-time one.
            boolean repeats = "饭后".equals(intent(a).getStringExtra("REMARK"));
            // A repeating alarm has a one-day interval and REMIND_ONCE false; the one-time alarm
            // has interval 0 and REMIND_ONCE true. A missing extra reads as true, so it would pass
            // only for the one-time alarm.
            assertEquals(repeats ? AlarmManager.INTERVAL_DAY : 0, a.interval);
            assertEquals(!repeats, intent(a).getBooleanExtra("REMIND_ONCE", true));
            if (repeats) {
                daily = a;
            }
        }
        // Delivers the repeating alarm's saved intent straight to a new receiver instead of moving
        // the clock to the trigger time.
        RequestAlarmReceiver receiver = new RequestAlarmReceiver();
        receiver.onReceive(context, intent(daily));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(time, shadowOf(dialog).getTitle().toString());
        assertEquals("测量时间:饭后", shadowOf(dialog).getMessage().toString());
        // Reads the receiver's private mp field by reflection to check the ringtone player's
        // state.
        MediaPlayer mp = ReflectionHelpers.getField(receiver, "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        // The neutral button closes the alert; idling the main looper runs the posted work before
        // the player and dialog are checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mp).getState());
        assertFalse(dialog.isShowing());

        // Uses a raw post with the time 00:00 instead of upload, which would take the current
        // minute.
        Harness.post("/Data/RemindUploadJson.aspx", "UserName", member, "RemindGUID", UUID.randomUUID().toString(),
                "RemindWay", "fuyao", "RemindTime", "00:00", "Repeat", "false", "Explain", "早");
        back(3); // a time already past today rings tomorrow
        Harness.waitUntil(() -> alarms().size() == 3);
        assertTrue(alarms().stream().filter(a -> "早".equals(intent(a).getStringExtra("REMARK")))
                .allMatch(a -> a.triggerAtTime > System.currentTimeMillis()));
    }

    /** Busy on the EventBus's background thread until let go. */
    public static class Slow {
        /**
         * go blocks the handler until the test releases it; done counts two deliveries, one for
         * each post of this object.
         */
        final CountDownLatch go = new CountDownLatch(1), done = new CountDownLatch(2);

        /**
         * With BACKGROUND mode, events posted from the main thread are delivered one at a time on
         * EventBus's background thread. While go is closed, other BACKGROUND events queue behind
         * this handler.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void on(Slow slow) throws InterruptedException {
            go.await();
            done.countDown();
        }
    }

    /** The list, the local table and the alarms stay in step across reloads, even a slow or failed one. */
    @Test
    public void reloadsKeepListTableAndAlarmsInStep() throws Exception {
        upload("celiang", "true", "");
        // Registers Slow and posts it before the tab loads, so the background thread is blocked
        // while the first load and the failing reload are posted.
        Slow slow = new Slow();
        EventBus.getDefault().register(slow);
        EventBus.getDefault().post(slow);
        openTab(1);
        Harness.stopServer();
        main.pause().stop().restart().resume(); // this reload fails
        // This second post queues behind everything the two loads posted before it.
        EventBus.getDefault().post(slow);
        // Releases both deliveries; done reaching zero within 10 s means the work queued before
        // the second post has also run.
        slow.go.countDown();
        assertTrue(slow.done.await(10, TimeUnit.SECONDS));
        // After a good load and a failed reload, the table still holds one row and one alarm,
        // neither zero nor a duplicate.
        assertEquals(1, new RemindDao(context).getAllObject().size());
        assertEquals(1, alarms().size());

        network(false);
        back(1);
        // Writes a second remind straight into the local table while offline; the next reload must
        // list it from there.
        Remind added = new Remind();
        added.setRemindTime("08:00");
        added.setRemindWay("fuyao");
        added.setRepeat("false");
        added.setStatus("true");
        added.setType(1);
        new RemindDao(context).createOrUpdateObject(added);
        main.pause().stop().restart();
        // Polls for up to 500 × 10 ms = 5 s for the adapter to hold two rows while main is
        // restarted but not yet resumed.
        for (int i = 0; i < 500 && list.getAdapter().getCount() != 2; i++) {
            Thread.sleep(10);
        }
        list.onTouchModeChanged(true); // a touch lays the rows out again
        main.resume();
        waitRows(2);
    }

    /** The switch reaches the server: online at once, offline when the network returns. */
    @Test
    public void switchedOffRemindStaysOffAndSilent() throws Exception {
        upload("celiang", "true", "");
        openTab(1);
        Harness.waitUntil(() -> alarms().size() == 1);
        // Keeps the armed intent and its ALARM_ID; SPUtils stores the switch under that id as a
        // string key, read with default true.
        Intent fired = intent(alarms().get(0));
        String id = String.valueOf(fired.getIntExtra("ALARM_ID", -1));
        // Clicking the row's checkbox switches the remind off.
        list.getChildAt(0).findViewById(R.id.chkStatus).performClick();
        Harness.waitUntil(() -> !(Boolean) SPUtils.get(context, id, true));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog(); // the update offer, if any
        RequestAlarmReceiver receiver = new RequestAlarmReceiver();
        // Fired after switch-off, the kept intent must show no new alert and leave the receiver's
        // player null.
        receiver.onReceive(context, fired);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ReflectionHelpers.getField(receiver, "mp"));
        Harness.waitUntil(() -> "false".equals(s(mine().get(0), "Status")));
        back(1);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.chkStatus)).isChecked());

        network(false);
        back(1); // no alarm is armed for it
        assertTrue(alarms().isEmpty());
        // Switches it back on while offline; the local row's type becomes 3 before the network is
        // restored.
        list.getChildAt(0).findViewById(R.id.chkStatus).performClick();
        Harness.waitUntil(() -> new RemindDao(context).getAllObject().get(0).getType() == 3);
        network(true);
        // The broadcast sends the offline switch-on to the server, where Status becomes "true".
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.waitUntil(() -> "true".equals(s(mine().get(0), "Status")));
    }

    /** The main screen with the remind tab chosen, once it lists n rows. */
    private void openTab(int n) throws Exception {
        // setup runs the main screen through create, start, resume and visible; the bottom
        // layout's third child is the remind tab.
        main = Robolectric.buildActivity(MainNewActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.bottom_layout)).getChildAt(2).performClick();
        // The lambda assigns list as a side effect and succeeds once the tab's ListView is found.
        Harness.waitUntil(() -> (list = main.get().findViewById(R.id.listRemind)) != null);
        waitRows(n);
    }

    /** Back on the main screen from the remind screen, which is destroyed: the tab reloads its list. */
    private void back(int n) throws Exception {
        // The remind screen is paused, stopped and destroyed before main restarts, as when the
        // user leaves it.
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
        main.pause().stop().restart().resume();
        waitRows(n);
    }

    private void waitRows(int n) throws Exception {
        // All three must hold: the adapter count can run ahead of the child views and of a pending
        // layout, and the tests then call getChildAt on those rows.
        Harness.waitUntil(() -> list.getAdapter().getCount() == n && list.getChildCount() == n && !list.isLayoutRequested());
    }

    private RemindActivity next() {
        // Takes the intent main last started and asserts that it targets RemindActivity. It then
        // builds that activity with the same intent, so its extras carry over, and records it in
        // screen for back.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(RemindActivity.class, intent).setup();
        return screen.get();
    }

    /** Drags the picker up by the given number of items, as a finger would. */
    private static void pick(PickerView picker, int items) {
        // One item is a fifth of the picker's height. For items = 8 on a 500-pixel picker, dy =
        // 800, so the drag runs from y = 250 to y = -550. The down, move and up events share one
        // timestamp.
        float y = picker.getHeight() / 2f, dy = items * picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - dy, 0));
    }

    private void network(boolean on) {
        // When on, the mobile network is connected and also set as the active network. When off,
        // the active network is null, which is how ConnectivityManager reports no connection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
    }

    /** Uploads a remind at the current minute; returns its GUID. */
    private String upload(String way, String repeat, String explain) throws Exception {
        String guid = UUID.randomUUID().toString();
        Calendar now = Calendar.getInstance();
        // Time is formatted as two-digit HH:mm (9:05 becomes 09:05), the form
        // alarmRingsAtTheRemindTime parses with substring.
        Harness.post("/Data/RemindUploadJson.aspx", "UserName", member, "RemindGUID", guid, "RemindWay", way,
                "RemindTime", String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                "Repeat", repeat, "Explain", explain);
        return guid;
    }

    private List<JsonObject> mine() {
        List<JsonObject> l = new ArrayList<>();
        // Copies this member's reminds into a new list under the server lock, so callers can
        // iterate after the lock is released.
        synchronized (Harness.server()) {
            for (JsonObject r : Harness.server().reminds.values()) {
                if (member.equals(s(r, "UserName"))) {
                    l.add(r);
                }
            }
        }
        return l;
    }

    private List<ScheduledAlarm> alarms() {
        // The alarms currently held by the shadow AlarmManager; cancelled ones are no longer in
        // this list.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent intent(ScheduledAlarm alarm) {
        // The intent that was saved in the alarm's PendingIntent, with the extras the receiver
        // reads.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String s(JsonObject o, String key) {
        // Gson returns null for a missing key, so this throws NullPointerException when the field
        // is absent.
        return o.get(key).getAsString();
    }
}
