/*
 * Drives the thermometer tab end to end under Robolectric: the device list's scan, the tap that
 * starts BlueToothService, the shadow GATT link whose data characteristic is the Thermometer fake,
 * the polling rounds timed on the main looper's clock, and what readings produce on the dial, in
 * notifications, in the alarm popup and on the server. setUp resets Harness and registers a new
 * account and member through it, then stores them in UserConfig. The helpers chain: deviceList
 * opens the list, tapThermometer feeds scan results and starts the service, and connect completes
 * the link and the first round. The dial's private fields are read by reflection.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetix.bluetooth.BlueToothService;
import com.cybetix.bluetooth.BlueToothTool;
import com.cybetix.common.MyConstants;
import com.cybetix.common.TemperatureConfig;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.TimeUtil;
import com.cybetix.electronicthermometer.R;
import com.cybetix.view.activity.AlarmDialogActivity;
import com.cybetix.view.activity.DeviceListActivity;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.fragment.ThermometerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {

    /**
     * The address the scan reports for the thermometer; connections and assertions compare against
     * it.
     */
    private static final String ADDRESS = "A0:B1:C2:D3:E4:06";

    /** The thermometer: whatever is written to it, it reads back its temperature. */
    private static class Thermometer extends BluetoothGattCharacteristic {
        /**
         * Two little-endian bytes of hundredths of a degree, set by reads(); getValue returns null
         * until reads is called.
         */
        private byte[] reading;
        /**
         * The last array the app wrote; kept apart from reading, so a write never changes what the
         * next read returns.
         */
        private byte[] written;
        /**
         * Counts setValue calls, one for each polling round's write; tests reset it to count
         * rounds.
         */
        private int writes;

        Thermometer() {
            // The UUID is the app's data characteristic, so once this object is added to the
            // discovered service, a lookup by MyConstants.UUID_KEY_DATA finds it.
            super(UUID.fromString(MyConstants.UUID_KEY_DATA), PROPERTY_READ | PROPERTY_WRITE, PERMISSION_READ | PERMISSION_WRITE);
        }

        void reads(int hundredths) {
            // Example: 3708 is 0x0E7C, so reading is {0x7C, 0x0E}, which BlueToothTool turns back
            // into 37.08. The casts keep only 16 bits, so values above 65535 lose their high part.
            reading = new byte[]{(byte) hundredths, (byte) (hundredths >> 8)};
        }

        @Override
        public boolean setValue(byte[] value) {
            written = value;
            writes++;
            return true;
        }

        @Override
        public byte[] getValue() {
            return reading;
        }
    }

    private Application app;
    private String leaguerNo;
    private final Thermometer thermometer = new Thermometer();
    /**
     * Controller of the service started by the latest tapThermometer, kept so a test can destroy
     * it before reconnecting.
     */
    private ServiceController<BlueToothService> service;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.server();
        app = RuntimeEnvironment.getApplication();
        // Robolectric reports no BLE feature unless it is set, so it is switched on for any check
        // the app makes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Also the @After method; calling it here clears statics left over from test classes that
        // ran earlier in the same JVM.
        clearStatics();
        // an account with one member, made as another phone would
        String mobile = "1360" + (System.nanoTime() % 10000000L);
        String member = Harness.account(mobile, "p");
        // The member number returned here is the key for every server query and upload below.
        leaguerNo = Harness.leaguer(member, "小六");
        UserConfig.putMemberID(app, member);
        UserConfig.putLeaguerNo(app, leaguerNo);
        UserConfig.putLeaguerName(app, "小六");
    }

    /** The app keeps the connection, the unit and the shown tab in static fields. */
    @After
    public void clearStatics() {
        // Null and false here mean no device and no connection, which is the state every test
        // starts from.
        MyConstants.LITEBLUETOOTH = null;
        MyConstants.CURDEVICE = null;
        MyConstants.BLUETOOTH_CONNECT = false;
        MyConstants.alermTime = 0;
        MyConstants.ALARM_DIALOG_SHOW = false;
        // Back to degrees, so tests that press the unit button start from Celsius.
        ThermometerFragment.unitType = ThermometerFragment.DEGREE_TYPE;
        MainNewActivity.currFragTag = "";
    }

    private String lastOnServer() throws Exception {
        // Asks the server for the member's latest upload and returns its TempValue as text, such
        // as "37.08".
        return Harness.post("/Data/GetLastDataJson.aspx", "LeaguerNo", leaguerNo).get("TempValue").getAsString();
    }

    private void upload(String value, String time) throws Exception {
        // Posts a reading with an explicit timestamp, which seeds the history without a device.
        Harness.post("/Data/DataUploadJson.aspx", "LeaguerNo", leaguerNo, "WenDu", value, "TempTimes", time);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so the field
        // must be declared on the view's own class or NoSuchFieldException is thrown.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private Object disc(MainNewActivity main, String name) throws Exception {
        return field(main.findViewById(R.id.disc_view), name);
    }

    private DeviceListActivity deviceList(MainNewActivity main) {
        // The title bar's right button starts the device list; its intent is taken from the main
        // activity's shadow and built into a real DeviceListActivity.
        main.findViewById(R.id.imgRight).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
    }

    private BluetoothDevice found(String name, String address) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address); // each scan result is a new object
        shadowOf(device).setName(name);
        // Delivers the result to every callback registered with the adapter, that is, the scan the
        // device list started; when no scan is running, nothing receives it.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        return device;
    }

    /** Main screen -> device list -> the scan finds the thermometer -> tap -> the service connects. */
    private BluetoothGatt connect(MainNewActivity main) throws Exception {
        BluetoothGatt gatt = tapThermometer(deviceList(main));
        shadowOf(gatt).notifyConnection(ADDRESS);
        Harness.waitUntil(() -> MyConstants.BLUETOOTH_CONNECT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the read follows the write 2 s later
        return gatt;
    }

    /** The scan lists the thermometer once; tapping it starts the service, which dials the device. */
    private BluetoothGatt tapThermometer(DeviceListActivity list) {
        // The same address is reported twice, as two separate objects, along with a device of
        // another name; the count of 1 below expects the list to drop repeats by address and other
        // names.
        found("G IDEA SENSOR", ADDRESS);
        found("G IDEA SENSOR", ADDRESS);
        found("Mi Band", "A0:B1:C2:D3:E4:07");
        ListView devices = list.findViewById(R.id.listDevice);
        assertEquals(1, devices.getAdapter().getCount());
        // A null view with id 0 still fires the list's item-click listener for row 0.
        devices.performItemClick(null, 0, 0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BlueToothService.class.getName(), start.getComponent().getClassName());
        // create() and then onStartCommand run; the connect it makes creates the gatt taken from
        // SELECT_DEVICE below.
        service = Robolectric.buildService(BlueToothService.class, start).create().startCommand(0, 1);
        List<BluetoothGatt> gatts = shadowOf(MyConstants.SELECT_DEVICE).getBluetoothGatts();
        // The newest gatt is taken because a test that reconnects leaves older ones in the
        // device's list.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(MyConstants.UUID_KEY_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(thermometer);
        // Registered as discoverable so that the discoverServices call made after a successful
        // connect returns the thermometer's service.
        shadowOf(gatt).addDiscoverableService(gattService);
        return gatt;
    }

    /** One polling round of the service (10 s on the phone's clock). */
    private void nextRound() {
        // idleFor advances the clock and runs every task that falls due in that window, including
        // tasks posted during it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void scanListsEachThermometerOnceAndConnectingClosesTheList() throws Exception {
        thermometer.reads(3708);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        DeviceListActivity list = deviceList(main);
        shadowOf(tapThermometer(list)).notifyConnection(ADDRESS);
        // The list closes itself once the connection succeeds.
        Harness.waitUntil(list::isFinishing);
        assertEquals(app.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(ADDRESS, MyConstants.CURDEVICE.getAddress());
    }

    @Test
    public void aConnectionThatFailsSaysSoAndKeepsTheList() throws Exception {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        DeviceListActivity list = deviceList(main);
        tapThermometer(list);
        // The status and the disconnected state reach the gatt callback, which closes the gatt and
        // posts onConnectFailure.
        shadowOf(MyConstants.SELECT_DEVICE).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        Harness.waitUntil(() -> app.getString(R.string.connect_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isFinishing());
        assertFalse(MyConstants.BLUETOOTH_CONNECT);
    }

    @Test
    public void scanThatFindsNoThermometerSaysSoWhenItsTimeIsUp() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        DeviceListActivity list = deviceList(main);
        found("Mi Band", "A0:B1:C2:D3:E4:07");
        // The tip must appear within 10 s, so the scan's timeout must be no longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(app.getString(R.string.device_not_find), ((TextView) list.findViewById(R.id.textTip)).getText().toString());
    }

    @Test
    public void tappingTheConnectedThermometerDisconnectsAndStopsTheService() throws Exception {
        thermometer.reads(3708);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        BluetoothGatt gatt = connect(main);
        DeviceListActivity list = deviceList(main);
        ListView devices = list.findViewById(R.id.listDevice);
        assertEquals(1, devices.getAdapter().getCount());
        // Tapping the row of the connected device asks for confirmation instead of reconnecting.
        devices.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the stop, the flag and the close are visible
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlueToothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(MyConstants.BLUETOOTH_CONNECT);
        assertTrue(shadowOf(gatt).isClosed());
        // connecting again: the stopped service polls no more, one write a round
        service.destroy();
        connect(main);
        // Reset after connect's first round, so only the next round is counted.
        thermometer.writes = 0;
        nextRound();
        assertEquals(1, thermometer.writes);
        // the link drops: a rescan finds the thermometer again and tapping it offers to disconnect
        shadowOf(MyConstants.SELECT_DEVICE).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        // Lets the posted failure callback run before the list is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        list = deviceList(main);
        found("G IDEA SENSOR", ADDRESS);
        ((ListView) list.findViewById(R.id.listDevice)).performItemClick(null, 0, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theTabsPollingTimerEndsWithTheMainScreen() throws Exception {
        // A snapshot of the threads before the activity exists, so the timer it starts can be told
        // apart; java.util.Timer names its threads "Timer-" plus a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainNewActivity> main = Robolectric.buildActivity(MainNewActivity.class).setup();
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());
        main.pause().stop().destroy();
        // Waits up to 5 s; the thread ends only once its timer has been cancelled.
        timers.get(0).join(5000);
        assertFalse(timers.get(0).isAlive());
    }

    @Test
    public void connectedReadingShowsOnTheDialSwitchesUnitAlarmsAboveTheLimitAndUploads() throws Exception {
        // A limit of 37.5 keeps the first reading, 37.08, silent and makes the later 38.00 alarm.
        TemperatureConfig.putMaxTemperature(app, 37.5f);
        thermometer.reads(3708);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        connect(main);
        assertEquals("37.08", disc(main, "mText"));
        // Each round's request is the UTF-8 text written to the characteristic.
        assertEquals("send data->", new String(thermometer.written, StandardCharsets.UTF_8));
        assertEquals(0, notifications().size());
        Harness.waitUntil(() -> "37.08".equals(lastOnServer()));

        main.findViewById(R.id.imgUnit).performClick();
        // 37.08 × 1.8 + 32 = 98.744, shown as 98.74.
        assertEquals("98.74", disc(main, "mText"));
        assertEquals(true, disc(main, "mFahrenheit"));

        thermometer.reads(3800);
        // the next round writes; its read waits 2 s on the phone's clock, not on the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(2, thermometer.writes);
        assertEquals("98.74", disc(main, "mText"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 38.00 × 1.8 + 32 = 100.40.
        assertEquals("100.40", disc(main, "mText"));
        assertEquals(151, disc(main, "mValue")); // the arc follows the reading in °F too
        Notification alarm = notifications().getNotification(1);
        assertEquals(R.layout.view_custom, alarm.contentView.getLayoutId());
        TextView content = alarm.contentView.apply(app, null).findViewById(R.id.tv_custom_content);
        // In Fahrenheit the notification carries the value without decimals.
        assertEquals(app.getString(R.string.cur_temperature) + "100", content.getText().toString());
        Harness.waitUntil(() -> "38.00".equals(lastOnServer()));
    }

    @Test
    public void aHighReadingOpensTheAlarmPopupOnceUntilItIsClosed() throws Exception {
        TemperatureConfig.putMaxTemperature(app, 37.5f);
        thermometer.reads(3800);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        connect(main);
        // Taken from the application's shadow, because the popup is started with
        // FLAG_ACTIVITY_NEW_TASK, as checked next.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmDialogActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<AlarmDialogActivity> shown = Robolectric.buildActivity(AlarmDialogActivity.class, popup).setup();
        assertEquals(app.getString(R.string.cur_temperature) + "38.00", ((TextView) shown.get().findViewById(R.id.textTip)).getText().toString());
        nextRound();
        // While the popup is open, the next high reading starts no second one.
        assertNull(shadowOf(app).getNextStartedActivity());
        shown.get().findViewById(R.id.layoutPopAlarm).performClick();
        assertTrue(shown.get().isFinishing());
        // Destroyed after finishing so its teardown runs; only after that does the next high
        // reading start the popup again.
        shown.pause().stop().destroy();
        nextRound();
        assertEquals(AlarmDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void limitsSetInFahrenheitAreComparedInFahrenheit() throws Exception {
        // Unit 1 with a limit of 100.0: 38.00 °C is 100.4 °F and goes over, while 38 compared
        // against 100 as Celsius would not, so the notification tells the two cases apart.
        TemperatureConfig.putUnitType(app, 1);
        TemperatureConfig.putMaxTemperature(app, 100.0f);
        thermometer.reads(3800);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        connect(main);
        assertEquals(R.layout.view_custom, notifications().getNotification(1).contentView.getLayoutId());
    }

    @Test
    public void fiveLowReadingsInARowRaiseAnAlarm() throws Exception {
        thermometer.reads(3550);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        connect(main);
        // connect already ran round 1, so rounds 2 to 4 bring the count of low readings to four.
        for (int round = 2; round <= 4; round++) {
            nextRound();
        }
        // four in a row: no alarm yet
        assertEquals("35.50", disc(main, "mText"));
        assertEquals(0, notifications().size());
        nextRound();
        assertEquals(R.layout.view_custom, notifications().getNotification(1).contentView.getLayoutId());
    }

    @Test
    public void fallingReadingsKeepTheShownValueUntilTheFourthDrop() throws Exception {
        thermometer.reads(3800);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        connect(main);
        for (int drop = 1; drop <= 3; drop++) {
            // Gives 35.90, 35.80 and 35.70 in rounds 2 to 4, and the dial keeps 38.00 each time;
            // the fourth drop, 35.50, is shown.
            thermometer.reads(3600 - drop * 10);
            nextRound();
            assertEquals("38.00", disc(main, "mText"));
        }
        thermometer.reads(3550);
        nextRound();
        assertEquals("35.50", disc(main, "mText"));
    }

    /** The unit button converts whatever the dial shows, "--" included. */
    @Test
    public void withoutADeviceTheTabShowsAFreshReadingInEitherUnitAndTheStatistics() throws Exception {
        String today = TimeUtil.getCurTime("yyyy-MM-dd");
        // Three readings stamped early today seed the day's statistics; 38.20 is their maximum,
        // which is checked at the end.
        upload("37.60", today + " 00:00:00");
        upload("38.20", today + " 00:01:00");
        upload("36.80", today + " 00:02:00");
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.imgUnit).performClick();
        assertEquals("-2", disc(main, "mText"));
        // Stamped now, so the tab picks it up as a fresh reading on a polling round and shows it
        // in the unit already chosen, Fahrenheit.
        upload("37.08", TimeUtil.getCurTime("yyyy-MM-dd HH:mm:ss"));
        Harness.waitUntil(() -> "98.74".equals(disc(main, "mText")));
        assertEquals(true, disc(main, "mFahrenheit"));
        main.findViewById(R.id.imgUnit).performClick();
        assertEquals("37.08", disc(main, "mText"));
        assertEquals(false, disc(main, "mFahrenheit"));
        main.findViewById(R.id.imgUnit).performClick();
        assertEquals("98.74", disc(main, "mText"));
        Harness.waitUntil(() -> "38.20".equals(((TextView) main.findViewById(R.id.textMaxValue)).getText().toString()));
        assertEquals("2.00", ((TextView) main.findViewById(R.id.textMaxTime)).getText().toString());
        assertEquals(app.getString(R.string.minute), ((TextView) main.findViewById(R.id.textTimeUnit)).getText().toString());
    }

    @Test
    public void temperatureIsTheFirstTwoBytesLittleEndianInHundredths() {
        // Bytes are rendered as lowercase hex in order.
        assertEquals("7c0e", BlueToothTool.bytesToHexString(new byte[]{0x7c, 0x0e}));
        assertEquals(37.08, BlueToothTool.GetTemperature("7c0e"), 1e-9);
        // The third byte is ignored: 0xD8, 0x0E is 0x0ED8 = 3800 hundredths, that is 38.00.
        assertEquals(38.00, BlueToothTool.GetTemperature(BlueToothTool.bytesToHexString(new byte[]{(byte) 0xd8, 0x0e, 0x11})), 1e-9);
    }
}
