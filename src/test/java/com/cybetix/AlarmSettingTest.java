/*
 * Robolectric tests for the alarm settings screen, opened from the settings list. Synthetic touch
 * drags move its pickers, and the tests check what each drag stores in `TemperatureConfig`
 * straight away. They then reopen the screen to check that the stored values are shown again. The
 * tests cover the warning-way dialog, switching units, turning the alarm off and on, and a locale
 * with comma decimals. `setUp` clears static state and starts the server through `Harness` before
 * each test.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cybetix.common.TemperatureConfig;
import com.cybetix.electronicthermometer.R;
import com.cybetix.view.activity.AlarmSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Settings -> the alarm row (list1, position 0), laid out so the pickers have their size. */
    private static Activity openFromSettings() {
        Activity settings = SettingsTest.settings();
        AdapterView<?> list1 = settings.findViewById(R.id.list1);
        Activity screen = SettingsTest.open(settings, () -> list1.performItemClick(list1.getChildAt(0), 0, 0), AlarmSettingActivity.class);
        // Runs pending main-thread work, so the new screen is laid out before any drag measures
        // the picker.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A finger drags the picker by the given number of items (negative: upwards, to the next ones). */
    private static void drag(Activity screen, int picker, int items) {
        View view = screen.findViewById(picker);
        // One item is taken to be a fifth of the view's height. For a view 500 px tall, `items =
        // -2` gives `dy = -200`, a drag of two items upwards; the drag starts from the view's
        // centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = items * view.getHeight() / 5f;
        // All three events share the down time `t`; the move and the up follow 100 ms and 150 ms
        // later.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static AlertDialog openWarningWay(Activity screen) {
        screen.findViewById(R.id.layoutWay).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void pickersAndWarningWayAreStoredAndShownAgain() {
        Activity screen = openFromSettings();
        assertTrue(((ToggleButton) screen.findViewById(R.id.chkWen)).isChecked());
        drag(screen, R.id.pvHigh, -2);
        assertEquals(37.2f, TemperatureConfig.getMaxTemperature(context), 0.001);
        drag(screen, R.id.pvLow, 1);
        assertEquals(35.9f, TemperatureConfig.getLowTemperature(context), 0.001);
        AlertDialog dialog = openWarningWay(screen);
        ListView ways = dialog.getListView();
        // The dialog offers three ways. Picking the second one stores 1 and closes the dialog.
        assertEquals(3, ways.getCount());
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        assertEquals(1, (int) TemperatureConfig.getWarningWay(context));
        assertFalse(dialog.isShowing());
        screen.finish();

        // Reopened, each picker shows the stored value: one item down selects the one before it.
        Activity again = openFromSettings();
        drag(again, R.id.pvHigh, 1);
        assertEquals(37.1f, TemperatureConfig.getMaxTemperature(context), 0.001);
        drag(again, R.id.pvLow, 1);
        assertEquals(35.8f, TemperatureConfig.getLowTemperature(context), 0.001);
        // The reopened dialog checks the stored way.
        assertEquals(1, openWarningWay(again).getListView().getCheckedItemPosition());
    }

    @Test
    public void unitPickerStoresTheFahrenheitThresholds() {
        Activity screen = openFromSettings();
        // The high picker is moved five items first, yet after switching to unit 1 the stored
        // values are 98.6 and 95.0, so the switch does not carry over the dragged Celsius value.
        drag(screen, R.id.pvHigh, -5);
        drag(screen, R.id.pvUnit, -1);
        assertEquals(1, (int) TemperatureConfig.getUnitType(context));
        assertEquals(98.6f, TemperatureConfig.getMaxTemperature(context), 0.001);
        assertEquals(95.0f, TemperatureConfig.getLowTemperature(context), 0.001);
        // In unit 1 the step is still a tenth: three items up from 98.6 gives 98.9.
        drag(screen, R.id.pvHigh, -3);
        assertEquals(98.9f, TemperatureConfig.getMaxTemperature(context), 0.001);
        screen.finish();

        Activity again = openFromSettings();
        drag(again, R.id.pvHigh, -1);
        assertEquals(99.0f, TemperatureConfig.getMaxTemperature(context), 0.001);
        // Switching back to unit 0 stores 37.0, not the 99.0 just picked in unit 1.
        drag(again, R.id.pvUnit, 1);
        assertEquals(0, (int) TemperatureConfig.getUnitType(context));
        assertEquals(37.0f, TemperatureConfig.getMaxTemperature(context), 0.001);
    }

    @Test
    public void switchedOffTheAlarmStaysOffAndPickersStoreNothing() {
        Activity screen = openFromSettings();
        ((ToggleButton) screen.findViewById(R.id.chkWen)).performClick();
        assertFalse(TemperatureConfig.getWarning(context));
        drag(screen, R.id.pvHigh, -1);
        drag(screen, R.id.pvUnit, -1);
        assertEquals(37.0f, TemperatureConfig.getMaxTemperature(context), 0.001);
        assertEquals(0, (int) TemperatureConfig.getUnitType(context));
        screen.finish();

        // A screen opened after the alarm was switched off shows the switch unchecked.
        assertFalse(((ToggleButton) openFromSettings().findViewById(R.id.chkWen)).isChecked());
        Activity again = openFromSettings();
        drag(again, R.id.pvHigh, -2); // picked while off, stored once switched on
        again.findViewById(R.id.chkWen).performClick();
        assertEquals(37.2f, TemperatureConfig.getMaxTemperature(context), 0.001);
    }

    /** Where a comma separates the decimals, the thresholds are still stored. */
    @Test
    public void commaDecimalLocaleStoresTheThresholds() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the original locale is restored in
        // `finally`, so other tests are not affected even when the assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            drag(openFromSettings(), R.id.pvHigh, -2);
            assertEquals(37.2f, TemperatureConfig.getMaxTemperature(context), 0.001);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
