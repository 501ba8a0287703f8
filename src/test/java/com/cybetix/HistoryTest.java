/*
 * Drives the history screens under Robolectric against a local test server. Each test seeds the
 * server with readings and events through the helpers at the bottom, then opens the main screen's
 * history tab or the calendar reached from it. It checks the chart, the event list, calendar cell
 * states, and what the server or the local event table holds afterwards. setUp registers a fresh
 * account with one family member and makes three days ago the selected day; the day field carries
 * that date to seeds and assertions. Screens started from the main screen are built from its
 * intent and kept in screen so finished() can close them, and reflection reads the calendar's
 * private card and cell fields.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.DateUtil;
import com.cybetix.electronicthermometer.R;
import com.cybetix.entity.Event;
import com.cybetix.model.database.EventDao;
import com.cybetix.view.activity.CalendarActivity;
import com.cybetix.view.activity.EventActivity;
import com.cybetix.view.activity.LeaguerManageActivity;
import com.cybetix.view.activity.MainNewActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private Context context;
    private String member;
    private String leaguer;
    /**
     * Three days before today in ISO form (yyyy-MM-dd), so it is always a past day; setUp makes it
     * the selected day, and most seeds and server queries use it.
     */
    private final String day = LocalDate.now().minusDays(3).toString();
    /**
     * Built lazily by historyTab() and reused by later calls; reopened() sets it to null to force
     * a fresh main screen.
     */
    private ActivityController<MainNewActivity> main;
    /**
     * The last screen next() built, the one finished() waits on and tears down.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.server();
        context = RuntimeEnvironment.getApplication();
        // An 11-digit number beginning 177: nextInt(89999999) adds 0 to 89999998 to 10000000, so
        // the suffix always has eight digits, and a random one keeps runs from reusing an account.
        String mobile = "177" + (10000000 + new Random().nextInt(89999999));
        member = Harness.account(mobile, "pw");
        leaguer = Harness.leaguer(member, "小七");
        // Writing the login id, member id and family member number signs the app in with a member
        // chosen, so the main screen opens without the login screen.
        UserConfig.putLoginUserId(context, mobile);
        UserConfig.putMemberID(context, member);
        UserConfig.putLeaguerNo(context, leaguer);
        // The screens read the selected day from this shared static, so it must be set before any
        // activity is built; the midnight time matches what a calendar tap stores.
        MyConstants.CUR_SELECT_DATE = day + " 00:00:00";
    }

    @Test
    public void historyTabChartsTheDaysReadingsAndListsItsEvents() throws Exception {
        // Readings at 08:30, 09:15 and 10:00 plot at x = 8.5, 9.25 and 10.0, the hour plus the
        // minutes over sixty.
        reading(day + " 08:30:00", "36.8");
        reading(day + " 09:15:00", "38.2");
        reading(day + " 10:00:00", "37.5");
        event(day + " 09:20", "2", "退烧药");
        ViewGroup history = historyTab();
        LineChartView chart = history.findViewById(R.id.chart);
        ListView list = history.findViewById(R.id.listEvent);
        // Chart and list fill asynchronously after the server answers, so the test waits for two
        // lines and one row before reading them.
        Harness.waitUntil(() -> chart.getLineChartData().getLines().size() == 2 && list.getCount() == 1);
        List<Line> lines = chart.getLineChartData().getLines();
        // The 38.2 reading is charted alone on the second line, while 36.8 and 37.5 share the
        // first in time order.
        assertEquals("[8.5 36.8, 10.0 37.5]", points(lines.get(0)));
        assertEquals("[9.25 38.2]", points(lines.get(1)));
        // An event row shows its time, a dash and the label for its kind; kind 2 maps to the
        // eat_drug_time string.
        assertEquals(day + " 09:20-" + context.getString(R.string.eat_drug_time), rowText(list, 0));
    }

    @Test
    public void calendarColoursTheDaysAndPagesMonths() throws Exception {
        // last is the first day of the previous month, not the last day of anything.
        LocalDate first = LocalDate.now().withDayOfMonth(1), last = first.minusMonths(1);
        reading(last + " 09:00:00", "36.9");
        reading(last.plusDays(1) + " 09:00:00", "38.0");
        // An event with kind 1 on the second day gives that cell its dot.
        event(last.plusDays(1) + " 10:00", "1", "");
        reading(first + " 09:00:00", "36.5");
        CalendarActivity calendar = calendar();
        TextView month = calendar.findViewById(R.id.textDate);
        calendar.findViewById(R.id.btnPreMonth).performClick();
        assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", month.getText().toString());
        // 36.9 on day one gives a normal cell, 38.0 on day two a high one with the event dot, and
        // day three, with no reading, NODATA.
        assertEquals("STATE_NORNAL", cell(calendar, last));
        assertEquals("STATE_HEIGHT•", cell(calendar, last.plusDays(1)));
        assertEquals("NODATA", cell(calendar, last.plusDays(2)));
        calendar.findViewById(R.id.btnNextMonth).performClick();
        assertEquals("STATE_NORNAL", cell(calendar, first));
        // Pages back at least four months, and on until the shown card's sixth row is unused with
        // its first cell in state NODRAW, so the tap below lands on a row with no day.
        for (int i = 0; i < 4 || !field(hidden(calendar), "state").toString().equals("NODRAW"); i++) {
            calendar.findViewById(R.id.btnPreMonth).performClick();
        }
        View card = card(calendar);
        // Cells are a seventh of the card's shorter side; the tapping test aims at row j with y =
        // (j + 1) * cs, so y = 6 * cs and x = 0.4 * cs hit the first cell of row index 5.
        int cs = Math.min(card.getWidth(), card.getHeight()) / 7;
        touch(card, 0.4f * cs, 6 * cs, 6 * cs); // a row the month leaves empty holds no day
        // Tapping a NODRAW cell must not pick a date, so the calendar stays open.
        assertFalse(calendar.isFinishing());
        ViewGroup chart = calendar.findViewById(R.id.layoutChart);
        // Kept so the wait below can tell when the right-hand button has rebuilt the chart with a
        // new pager.
        View pager = chart.getChildAt(0);
        // This button returns the calendar to the current month, as the title and the cell of its
        // first day then show.
        calendar.findViewById(R.id.textRight).performClick();
        Harness.waitUntil(() -> chart.getChildAt(0) != pager);
        assertEquals(first.getYear() + "年" + first.getMonthValue() + "月", month.getText().toString());
        assertEquals("STATE_NORNAL", cell(calendar, first));
    }

    @Test
    public void calendarPagesBackAcrossTheYearEnd() throws Exception {
        // then is the second day of the month thirteen months back, the month the thirteen presses
        // below arrive at.
        LocalDate then = LocalDate.now().withDayOfMonth(2).minusMonths(13);
        // getValue() runs from Monday 1 to Sunday 7, and % 7 makes Sunday 0, so lead steps back
        // from the 1st to the Sunday before it; if the 1st is a Wednesday, lead is three days
        // earlier, and if it is a Sunday, lead is the 1st itself.
        LocalDate lead = then.minusDays(1 + then.minusDays(1).getDayOfWeek().getValue() % 7); // its card's first day
        // New Year's Day of the year one month back, so both its January and the December before
        // it lie within the thirteen months paged below.
        LocalDate newYear = LocalDate.now().minusMonths(1).withDayOfYear(1);
        // A high reading on one side of each month boundary and a normal one on the other let each
        // check tell a cell's own state from a neighbouring month's.
        reading(then + " 09:00:00", "38.0");
        reading(lead + " 09:00:00", "36.6");
        reading(newYear.minusDays(1) + " 09:00:00", "38.0");
        reading(newYear + " 09:00:00", "36.6");
        CalendarActivity calendar = calendar();
        TextView month = calendar.findViewById(R.id.textDate);
        for (int i = 0; i < 13; i++) {
            // The card's data as text before the press; a change shows the previous month's
            // readings have loaded.
            String window = field(calendar, "datas").toString();
            calendar.findViewById(R.id.btnPreMonth).performClick();
            Harness.waitUntil(() -> !field(calendar, "datas").toString().equals(window));
            if (month.getText().toString().equals(newYear.getYear() + "年1月")) { // led by December's last days
                assertEquals("STATE_HEIGHT", cell(calendar, newYear.minusDays(1)));
            } else if (month.getText().toString().equals(newYear.getYear() - 1 + "年12月")) { // ended by January's
                assertEquals("STATE_NORNAL", cell(calendar, newYear));
            }
        }
        // After thirteen presses the card shows then's month, whose leading cells include lead
        // from the month before.
        assertEquals("STATE_HEIGHT", cell(calendar, then));
        assertEquals("STATE_NORNAL", cell(calendar, lead));
    }

    @Test
    public void dateRulesTheCalendarRestsOn() {
        assertEquals(31, DateUtil.getMonthDays(2027, 0));
        // 2028 and 2000 are leap years, 2000 as a century divisible by 400, while 2100 is not, so
        // February has 29, 29 and 28 days.
        assertEquals(29, DateUtil.getMonthDays(2028, 2));
        assertEquals(28, DateUtil.getMonthDays(2100, 2));
        assertEquals(29, DateUtil.getMonthDays(2000, 2));
        // The 1st of November 2026 is a Sunday and the 1st of August 2026 a Saturday, so the
        // weekday of a month's first day counts from Sunday as 0, with months numbered from 1.
        assertEquals(0, DateUtil.getWeekDayFromDate(2026, 11));
        assertEquals(6, DateUtil.getWeekDayFromDate(2026, 8));
    }

    @Test
    public void tappingACalendarDayMakesItTheHistoryDay() throws Exception {
        // The second day of last month, given a high reading and a kind-3 event.
        LocalDate picked = LocalDate.now().withDayOfMonth(2).minusMonths(1);
        reading(picked + " 09:00:00", "38.0");
        event(picked + " 10:00", "3", "");
        CalendarActivity calendar = calendar();
        // The main screen is paused and stopped as if the calendar covered it, so its restart
        // below is what reloads the history for the picked day.
        main.pause().stop();
        calendar.findViewById(R.id.btnPreMonth).performClick();
        Object cell = find(calendar, picked);
        // The cell is an inner-class object whose this$0 field holds its enclosing card view, the
        // view that receives the touch.
        View card = (View) field(cell, "this$0");
        int cs = Math.min(card.getWidth(), card.getHeight()) / 7;
        // Aims at the cell's column i and row j with the same offsets as the empty-row tap in the
        // calendar test; down and up at one y make a tap rather than a drag.
        float y = ((int) field(cell, "j") + 1) * cs;
        touch(card, ((int) field(cell, "i") + 0.4f) * cs, y, y);
        // The tap stores the picked day at midnight in the shared selected date and closes the
        // calendar.
        assertEquals(picked + " 00:00:00", MyConstants.CUR_SELECT_DATE);
        assertTrue(calendar.isFinishing());
        // Restarting the main screen reloads the chart for the new selected day: the 38.0 reading
        // at 09:00 plots at x = 9.0 on the second line.
        main.restart().resume();
        LineChartView chart = main.get().findViewById(R.id.chart);
        ListView list = main.get().findViewById(R.id.listEvent);
        Harness.waitUntil(() -> chart.getLineChartData().getLines().size() == 2 && list.getCount() == 1);
        assertEquals("[9.0 38.0]", points(chart.getLineChartData().getLines().get(1)));
    }

    @Test
    public void addingAnEvent() throws Exception {
        // With no family member chosen, the add button opens the member manager instead of the
        // event form.
        UserConfig.putLeaguerNo(context, ""); // no family member: the user is sent to add one
        historyTab().findViewById(R.id.layAdd).performClick();
        assertEquals(LeaguerManageActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        UserConfig.putLeaguerNo(context, leaguer);
        historyTab().findViewById(R.id.layAdd).performClick();
        EventActivity add = next(EventActivity.class);
        add.findViewById(R.id.radioFuyao).performClick();
        // Nine steps on the hour picker, starting from the selected day's midnight, give the 09:00
        // the server check expects.
        pick(add.findViewById(R.id.hoursPv), 9);
        submit(add, "退烧药");
        finished();
        assertEquals(context.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // radioFuyao sends kind 2, the time is the selected day plus the picked hour, and the
        // remark is kept.
        assertEquals("[2 " + day + " 09:00 退烧药]", serverEvents());
    }

    @Test
    public void editingAnEventFromTheList() throws Exception {
        event(day + " 08:05", "3", "复诊");
        EventActivity edit = fromList(historyTab().findViewById(R.id.listEvent), 0);
        // The form opens on the listed event's kind: a kind-3 event has radioJiuzhen checked.
        assertTrue(((RadioButton) edit.findViewById(R.id.radioJiuzhen)).isChecked());
        edit.findViewById(R.id.radioJiangwen).performClick();
        // Two steps on the minute picker move 08:05 to 08:07, and radioJiangwen makes the kind 1.
        pick(edit.findViewById(R.id.minutesPv), 2);
        submit(edit, "冷敷");
        finished();
        assertEquals("[1 " + day + " 08:07 冷敷]", serverEvents());
    }

    @Test
    public void deletingAnEventFromTheList() throws Exception {
        event(day + " 08:05", "3", "复诊");
        EventActivity edit = fromList(historyTab().findViewById(R.id.listEvent), 0);
        edit.findViewById(R.id.btnDelete).performClick();
        finished();
        assertEquals(context.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // After the delete the server lists no events for the day.
        assertEquals("[]", serverEvents());
    }

    @Test
    public void failedRequestsCloseTheSpinnerAndSaySo() throws Exception {
        String guid = event(day + " 08:05", "3", "复诊");
        EventActivity edit = fromList(historyTab().findViewById(R.id.listEvent), 0);
        // Deleting the event on the server first makes the form's next save fail with the server's
        // own message rather than the generic one.
        call("/Data/EventDeleteJson.aspx", "EventGUID", guid); // gone from the server meanwhile
        fails(edit, () -> edit.findViewById(R.id.btnSubmit).performClick(), "没有这条事件");
        // With the server down, each request here ends in the request_fail toast: save, delete, a
        // new event, and the main screen's reload of the day's readings.
        Harness.stopServer();
        String fail = context.getString(R.string.request_fail);
        fails(edit, () -> edit.findViewById(R.id.btnSubmit).performClick(), fail);
        fails(edit, () -> edit.findViewById(R.id.btnDelete).performClick(), fail);
        main.get().findViewById(R.id.layAdd).performClick();
        EventActivity add = next(EventActivity.class);
        fails(add, () -> add.findViewById(R.id.btnSubmit).performClick(), fail);
        fails(main.get(), () -> main.pause().stop().restart().resume(), fail); // the day's readings
    }

    /** Runs the action; once the toast says why, the spinner is gone and the screen stays. */
    private static void fails(Activity screen, Runnable action, String why) throws Exception {
        // The count is taken before the action, so an earlier toast with the same text cannot
        // satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        Harness.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        // The latest dialog is the spinner the request opened; it must be closed, and the screen
        // must stay open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || screen.isFinishing());
    }

    @Test
    public void offlineHistoryAndEventChangesArePushedWhenTheNetworkReturns() throws Exception {
        // Two local rows with sync type 0 mirror events also on the server; the third, type 2 with
        // a GUID the server never had, is left out of the list, which shows two rows.
        local(day + " 08:00", "1", 0, event(day + " 08:00", "1", "A"));
        local(day + " 09:00", "2", 0, event(day + " 09:00", "2", "C"));
        local(day + " 10:00", "3", 2, "deleted before");
        // With the network down the list is read from the local table, and the offline toast is
        // shown.
        network(false);
        ListView list = historyTab().findViewById(R.id.listEvent);
        Harness.waitUntil(() -> list.getCount() == 2);
        assertEquals(context.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        assertEquals(day + " 09:00-" + context.getString(R.string.eat_drug_time), rowText(list, 1));
        EventActivity edit = fromList(list, 0);
        submit(edit, "A2");
        finished();
        EventActivity delete = fromList(list, 1);
        delete.findViewById(R.id.btnDelete).performClick();
        finished();
        // The new event keeps the selected day's midnight because no picker is moved.
        main.get().findViewById(R.id.layAdd).performClick();
        EventActivity add = next(EventActivity.class);
        add.findViewById(R.id.radioJiuzhen).performClick();
        submit(add, "B");
        finished();
        String added = day + " 00:00-" + context.getString(R.string.hospital_visits);
        // A fresh main screen rereads the local table, where the added event is the second row.
        ListView reread = reopened();
        assertEquals(added, rowText(reread, 1));
        EventActivity again = fromList(reread, 1); // added and edited offline: still an add
        submit(again, "B2");
        finished();
        // In table order the edited row now holds 3, both deleted rows 2, and the added row 1,
        // still 1 after its second edit.
        assertEquals("[3, 2, 2, 1]", types());

        // Restoring the network and sending the connectivity broadcast starts the push of pending
        // changes.
        network(true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.waitUntil(() -> types().equals("[0, 0]")); // the pushed deletes' rows are gone
        // The server now holds the edited A2 and the added event as B2 with kind 3, and neither
        // deleted event is left in its day.
        assertEquals("[3 " + day + " 00:00 B2, 1 " + day + " 08:00 A2]", serverEvents());
        // Offline again, the reopened list comes from the local table, which the push left with
        // the two synced rows.
        network(false);
        ListView shown = reopened();
        assertEquals(day + " 08:00-" + context.getString(R.string.lower_temperature), rowText(shown, 0));
        assertEquals(added, rowText(shown, 1));
    }

    /** The history tab of a new main screen, once it lists two events. */
    private ListView reopened() throws Exception {
        // Clearing main makes historyTab() build a new main screen instead of reusing the old one.
        main = null;
        ListView list = historyTab().findViewById(R.id.listEvent);
        Harness.waitUntil(() -> list.getCount() == 2);
        return list;
    }

    private ViewGroup historyTab() throws Exception {
        if (main == null) {
            // setup() runs create, start and resume, so the bottom tabs exist before the click.
            main = Robolectric.buildActivity(MainNewActivity.class).setup();
        }
        ((ViewGroup) main.get().findViewById(R.id.bottom_layout)).getChildAt(1).performClick();
        // The second bottom tab opens history; its fragment attaches after the click, hence the
        // wait for its list.
        Harness.waitUntil(() -> main.get().findViewById(R.id.listEvent) != null);
        return main.get().findViewById(R.id.fragment_content);
    }

    private <T extends Activity> T next(Class<T> screen) {
        // getNextStartedActivity() removes the intent it returns, so each call consumes one
        // started screen.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the started intent gives the screen the same extras the app passed.
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        this.screen = next;
        return next.get();
    }

    /** Waits for the screen to close and ends it, as the system would. */
    private void finished() throws Exception {
        // Saves and deletes answer asynchronously, so finish() may come well after the click
        // returns.
        Harness.waitUntil(screen.get()::isFinishing);
        screen.pause().stop().destroy();
    }

    private EventActivity fromList(ListView list, int position) throws Exception {
        Harness.waitUntil(() -> list.getCount() > position);
        // A fresh row view is passed as the clicked view, and the position doubles as the item id;
        // the list's click handler then starts the event form.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(EventActivity.class);
    }

    private CalendarActivity calendar() throws Exception {
        historyTab();
        // On the history tab the right title button opens the calendar.
        main.get().findViewById(R.id.imgRight).performClick();
        CalendarActivity calendar = next(CalendarActivity.class);
        // The calendar is ready once its chart holder has one child, the month pager.
        Harness.waitUntil(() -> ((ViewGroup) calendar.findViewById(R.id.layoutChart)).getChildCount() == 1);
        return calendar;
    }

    /** The shown card's cell of that day. */
    private static Object find(CalendarActivity calendar, LocalDate d) throws Exception {
        // Walks the card's rows and cells by reflection and matches each cell's date by its text
        // against the ISO date; a day not on the card fails the test.
        for (Object row : (Object[]) field(card(calendar), "rows")) {
            for (Object cell : (Object[]) field(row, "cells")) {
                if (field(cell, "date").toString().equals(d.toString())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for " + d);
    }

    /** The card on the shown page. */
    private static View card(CalendarActivity calendar) throws Exception {
        View[] cards = (View[]) field(calendar, "mShowViews");
        // The pager cycles through three cards, so the current page modulo 3 picks the one on
        // screen; page 7, say, shows card 1.
        return cards[((ViewPager) ((ViewGroup) calendar.findViewById(R.id.layoutChart)).getChildAt(0)).getCurrentItem() % 3];
    }

    /** The first cell of the shown card's last row. */
    private static Object hidden(CalendarActivity calendar) throws Exception {
        // Row index 5, the sixth row, which months that fit in five rows leave unused.
        return ((Object[]) field(((Object[]) field(card(calendar), "rows"))[5], "cells"))[0];
    }

    /** What the shown card says of that day: its state, and a dot when it has events. */
    private static String cell(CalendarActivity calendar, LocalDate d) throws Exception {
        Object cell = find(calendar, d);
        // The hasEvent flag adds a dot, so a high day with an event reads STATE_HEIGHT•.
        return field(cell, "state") + ((boolean) field(cell, "hasEvent") ? "•" : "");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, not its superclasses, so each
        // name must be declared on that class itself.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Types the remark and saves. */
    private static void submit(Activity event, String remark) {
        ((EditText) event.findViewById(R.id.txtRemark)).setText(remark);
        event.findViewById(R.id.btnSubmit).performClick();
    }

    /** Drags the picker that many values on. */
    private static void pick(View picker, int steps) {
        // Starts at the picker's middle and drags up by a fifth of its height per step; on a
        // 500-pixel picker, 9 steps move 900 pixels.
        float y = picker.getHeight() / 2f;
        touch(picker, 10, y, y - steps * picker.getHeight() / 5f);
    }

    private static void touch(View view, float x, float y, float toY) {
        // Events use the view's own coordinates and zero times; when y equals toY the move stays
        // put and the gesture is a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static String rowText(ListView list, int position) {
        // Builds a fresh row for the position rather than reading a laid-out child, so the row
        // need not be on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textContent)).getText().toString();
    }

    /** The line's points: hour of the day and temperature. */
    private static String points(Line line) {
        // Each point prints as x then y, giving for example [9.25 38.2].
        return line.getValues().stream().map(p -> p.getX() + " " + p.getY()).collect(Collectors.toList()).toString();
    }

    /** Drops or restores the phone's (mobile) network. */
    private void network(boolean up) {
        // Up gives a connected mobile network; down sets null as both the active and the mobile
        // network info.
        NetworkInfo mobile = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true) : null;
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    private void local(String time, String kind, int type, String guid) {
        Event event = new Event();
        event.setEventGUID(guid);
        event.setEventTime(time);
        event.setEventType(kind);
        event.setType(type);
        // Writes straight to the local table, without the server, with the given sync type.
        new EventDao(context).createOrUpdateObject(event);
    }

    /** The sync state of each row of the local event table. */
    private String types() {
        // The assertions compare this text directly, so they depend on the order getAllObject
        // returns.
        return new EventDao(context).getAllObject().stream().map(Event::getType).collect(Collectors.toList()).toString();
    }

    private void reading(String time, String value) throws Exception {
        // Seeds the server with a reading for the current account and family member; call fails
        // the test if the server does not accept it.
        call("/Data/DataUploadJson.aspx", "UserName", member, "LeaguerNo", leaguer, "WenDu", value, "TempTimes", time);
    }

    private String event(String time, String kind, String remark) throws Exception {
        // A random GUID per event, returned so a test can act on that event later.
        String guid = "g" + new Random().nextInt();
        call("/Data/EventUploadJson.aspx", "UserName", member, "EventGUID", guid, "EventTime", time, "EventType", kind, "Remark", remark);
        return guid;
    }

    /** The server's events of the day: kind, time and remark of each. */
    private String serverEvents() throws Exception {
        List<String> events = new ArrayList<>();
        // Asks only for the shared day, so events on other days never appear.
        for (JsonElement e : call("/Data/EventOfDay.aspx", "UserName", member, "EventDate", day)
                .getAsJsonArray("DataList")) {
            events.add(e.getAsJsonObject().get("EventType").getAsString() + " " + e.getAsJsonObject().get("EventTime").getAsString()
                    + " " + e.getAsJsonObject().get("Remark").getAsString());
        }
        return events.toString();
    }

    /** Posts to the server and checks that it agreed. */
    private static JsonObject call(String path, String... fields) throws Exception {
        JsonObject answer = Harness.post(path, fields);
        // The whole answer is the failure message, so a rejected call shows the server's reply;
        // Status 0 counts as success.
        assertEquals(answer.toString(), "0", answer.get("Status").getAsString());
        return answer;
    }
}
