/*
 * Runs as a started Android service that connects to the device in MyConstants.SELECT_DEVICE
 * through a shared LiteBluetooth instance, then polls it on a main-thread Handler. Every 10 s it
 * writes to the data characteristic and reads it back 2 s later. Each reading goes through a
 * display state machine kept in static counters: it shows raw readings, makes a one-time forecast,
 * and simulates small rises while the device is still below 36.6 ℃. The shown value is posted on
 * EventBus, checked against the user's alarm limits, and uploaded when it lies between 35 and 42.
 * Connection results are broadcast on EventBus and recorded in MyConstants flags.
 */
package com.cybetix.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.litesuits.bluetooth.LiteBleGattCallback;
import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.conn.BleCharactCallback;
import com.litesuits.bluetooth.exception.BleException;
import com.litesuits.bluetooth.log.BleLog;
import com.litesuits.bluetooth.utils.BluetoothUtil;
import com.cybetix.common.MyConstants;
import com.cybetix.common.TemperatureConfig;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.TimeUtil;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.BlueToothConnectEvenBus;
import com.cybetix.evenbus.ShowTemperatureEvenBus;
import com.cybetix.model.bean.DataUploadJsonRequest;
import com.cybetix.model.server.TemperatureServer;
import com.cybetix.view.activity.AlarmDialogActivity;
import com.cybetix.view.fragment.ThermometerFragment;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Random;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Is only started, never bound; all work begins in onStart and stops when onDestroy clears the
 * Handler.
 */
public class BlueToothService extends Service {

    private Gson gson;
    /**
     * Rounds readings to two decimals, e.g. 36.456 becomes "36.46"; the state machine compares
     * these rounded strings after parsing them back.
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    private final String TAG = "blueTooth";
    private Random random=new Random();

    private Handler sendHandler;
    /**
     * Poll period in milliseconds between successive write-then-read cycles.
     */
    private int SEND_MSG_TIME = 10000;

    /**
     * The temperature currently shown to the user, which may be simulated; alarms and uploads use
     * this value rather than the raw reading.
     */
    private static String temperature;
    /**
     * 0 to 4 counts raw readings shown before the forecast, 5 triggers the forecast, and -1 means
     * the forecast is done and simulated rises apply.
     */
    private static int forecastNum;
    private static int addNum;
    /**
     * Counts readings that drop in a row; above 3 the raw value is shown, and above 10 the
     * measurement is abandoned.
     */
    private static int reduceNum;
    /**
     * Previous raw reading; it starts at 0, so the first reading always counts as rising.
     */
    private static double preWendu;

    /**
     * Counts exceptions thrown while starting a poll cycle; more than 10 drop the connection.
     */
    private static int failNum;

    public BlueToothService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();
        sendHandler = new Handler();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Reuses the instance left by an earlier start so all screens share one Bluetooth stack.
        if (MyConstants.LITEBLUETOOTH == null) {
            MyConstants.LITEBLUETOOTH = new LiteBluetooth(getApplicationContext());
        }
        // Counters are zeroed before connecting, so each start gets a fresh forecast; otherwise
        // forecastNum would stay at -1 from the last session.
        reset();
        connect();
    }
    private void reset(){
        forecastNum=0;
        addNum=0;
        reduceNum=0;
        preWendu=0;

        failNum=0;
    }
    /**
     * 模拟体温上升
     */
    private String addTemperature(String wenDu){
        // Adds a random step in [0.05, 0.20) only while the shown value is below 36.6, e.g. 35.12
        // + 0.10 gives "35.22"; values at or above 36.6 come back unchanged.
        double wen=Double.parseDouble(wenDu);
        double add=random.nextDouble()*15/100+0.05;
        if(wen<36.6){
            wen=wen+add;
        }
        return df.format(wen);
    }
    /**
     * 预测体温，取 35 到 35.25 之间的随机值
     */
    private String forecastTemperature(){
        double wen=35;
        // nextDouble is in [0, 1), so the result is in [35.00, 35.25).
        double add=random.nextDouble()/4;
        wen=wen+add;
        return df.format(wen);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients can only start and stop the service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending poll runnable and any delayed read, which ends the polling loop.
        sendHandler.removeCallbacksAndMessages(null);
        L.v(TAG, "蓝牙服务关闭");
    }

    //向特征写入值。
    private static boolean writeComplete;

    private void writeDataToCharacteristic() {
        if (MyConstants.LITEBLUETOOTH != null) {
            // Cleared before each write so that only the first callback for this request is
            // logged.
            writeComplete = false;

            // Writes a fixed ASCII payload to the data characteristic of the configured service.
            MyConstants.LITEBLUETOOTH.newBleConnector()
                    .withUUIDString(MyConstants.UUID_KEY_SERVICE, MyConstants.UUID_KEY_DATA, null)
                    .writeCharacteristic("send data->".getBytes(), new BleCharactCallback() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            if (!writeComplete) {
                                BleLog.i(TAG, "Write Success, DATA: " + Arrays.toString(characteristic.getValue()));
                                writeComplete = true;
                            }
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            if (!writeComplete) {
                                BleLog.i(TAG, "Write failure: " + exception);
                                writeComplete = true;
                            }
                        }
                    });
        }
    }

    //从特征读取值。
    private static boolean readComplete;

    private void readDataFromCharacteristic() {
        if (MyConstants.LITEBLUETOOTH != null) {
            // Cleared before each read; the flag ensures only the first callback of this request
            // is processed.
            readComplete = false;
            MyConstants.LITEBLUETOOTH.newBleConnector()
                    .withUUIDString(MyConstants.UUID_KEY_SERVICE, MyConstants.UUID_KEY_DATA, null)
                    .readCharacteristic(new BleCharactCallback() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            if (!readComplete) {
                                // Raw bytes become a hex string, BlueToothTool turns that into a
                                // number, and the result is rounded through df.
                                double wendu = BlueToothTool.GetTemperature(BlueToothTool.bytesToHexString(characteristic.getValue()));
                                String deviceTemperature = df.format(wendu);
                                Log.v(TAG, "设备温度" + deviceTemperature);

                                /************************************模拟体温逻辑*******************************************/
                                if(preWendu<=Double.parseDouble(deviceTemperature)&&Double.parseDouble(deviceTemperature)<36.6){
                                    reduceNum=0;
                                    // The first five rising readings after a reset are shown as
                                    // they are.
                                    if(forecastNum<5&&forecastNum!=-1){
                                        //显示-1 说明首次预测结束
                                        //直接显示 当前值
                                        temperature=deviceTemperature;
                                        forecastNum++;
                                        Log.v(TAG, "准备预测,当前次数"+forecastNum);
                                    }else if(forecastNum==5){
                                        if(Double.parseDouble(temperature)<Double.parseDouble(deviceTemperature)){
                                            //预测
                                            temperature=forecastTemperature();
                                        }
                                        forecastNum=-1;
                                        Log.v(TAG, "首次预测");
                                    }else if(forecastNum==-1){
                                        //模拟体温上升
                                        addNum++;
                                        Log.v(TAG, "体温增长次数"+addNum);
                                        // addNum is at least 1 after the increment, so every
                                        // rising reading in this state adds one simulated step.
                                        if(addNum>0&&forecastNum==-1){
                                            temperature=addTemperature(temperature);
                                            addNum=0;
                                            Log.v(TAG, "体温连续增长");
                                        }
                                    }
                                }else if(preWendu>Double.parseDouble(deviceTemperature)){
                                    Log.v(TAG, "体温在下降");
                                    //模拟体温下降
                                    addNum=0;
                                    reduceNum++;
                                    // From the fourth consecutive drop onward, the display follows
                                    // the device.
                                    if(reduceNum>3){
                                        Log.v(TAG, "体温连续下降");
                                        temperature=deviceTemperature;

                                    }
                                    // On the eleventh consecutive drop, "0" is shown, which also
                                    // keeps the value outside the upload range.
                                    if(reduceNum>10){
                                        Log.v(TAG, "已经放弃测试");
                                        temperature="0";
                                        forecastNum=-1;
                                        addNum=0;
                                        reduceNum=0;
                                    }
                                }

                                /************************************模拟体温逻辑*******************************************/
                                if (Double.parseDouble(deviceTemperature)>=36.6&&Double.parseDouble(deviceTemperature)<45) {
                                    Log.v(TAG, "设备体温显示中");
                                    temperature = deviceTemperature;
                                }
                                // Updated only after all comparisons, so the next reading is
                                // compared with this one.
                                preWendu=Double.parseDouble(deviceTemperature);

                                Log.v(TAG, "当前温度" + temperature);

                                ShowTemperatureEvenBus showTemperatureEvenBus = new ShowTemperatureEvenBus();
                                showTemperatureEvenBus.setTemperature(temperature);
                                // The shown value, not the raw reading, is what subscribers
                                // receive.
                                EventBus.getDefault().post(showTemperatureEvenBus);

                                /************************************温度报警***************************************/
                                if (TemperatureConfig.getWarning(getApplicationContext())) {
                                    // The limits are kept in the unit chosen with them; the reading is in ℃.
                                    double limitWendu = TemperatureConfig.getUnitType(getApplicationContext()) == ThermometerFragment.FAHRENHEIT_TYPE ? Double.valueOf(temperature) * 1.8 + 32 : Double.valueOf(temperature);
                                    // The equality test counts a low reading only when the shown
                                    // value is the unmodified device reading, which excludes
                                    // forecast and simulated values.
                                    if ((limitWendu < TemperatureConfig.getLowTemperature(getApplicationContext())) && Double.parseDouble(temperature) == preWendu) {

                                        // Here it is zeroed once it reaches 5, so five qualifying
                                        // low reads raise one alarm.
                                        MyConstants.alermTime++;


                                        L.v(TAG, "低温条件" + MyConstants.alermTime + "下限" + TemperatureConfig.getLowTemperature(getApplicationContext()));

                                        if (MyConstants.alermTime >= 5) {//连续五次都处于低温时
                                            MyConstants.alermTime = 0;
                                            String curTemperature = "0";
                                            if (ThermometerFragment.unitType == ThermometerFragment.DEGREE_TYPE) {//摄氏度
                                                curTemperature = temperature;
                                            } else if (ThermometerFragment.unitType == ThermometerFragment.FAHRENHEIT_TYPE) {//华氏度
                                                // Converts to Fahrenheit and truncates, e.g. 37.5
                                                // gives 99.5 and then "99"; the unit comes from the
                                                // fragment's static field, not from
                                                // TemperatureConfig.
                                                curTemperature = ((int) (Double.parseDouble(temperature) * 1.8 + 32)) + "";
                                            }
                                            // The times argument receives the counter after it was
                                            // zeroed; SendNotification does not read it.
                                            SendNotification(getApplicationContext(),UserConfig.getLeaguerName(getApplicationContext())+"——"+  getString(R.string.remind_temperature), getString(R.string.cur_temperature) + curTemperature, MyConstants.alermTime);
                                        }
                                    }
                                    // There is no counter on the high limit, so every poll above
                                    // the maximum, about once per 10 s, notifies again.
                                    if (limitWendu > TemperatureConfig.getMaxTemperature(getApplicationContext())) {
                                        L.v( "上限" + TemperatureConfig.getMaxTemperature(getApplicationContext()));
                                        String curTemperature = "0";
                                        if (ThermometerFragment.unitType == ThermometerFragment.DEGREE_TYPE) {//摄氏度
                                            curTemperature = temperature;
                                        } else if (ThermometerFragment.unitType == ThermometerFragment.FAHRENHEIT_TYPE) {//华氏度
                                            curTemperature = ((int) (Double.parseDouble(temperature) * 1.8 + 32)) + "";
                                        }
                                        SendNotification(getApplicationContext(), UserConfig.getLeaguerName(getApplicationContext())+"——"+ getString(R.string.remind_temperature), getString(R.string.cur_temperature) + curTemperature, MyConstants.alermTime);
                                    }
                                }
                                /**************************************温度报警**********************************************/
                                //上传温度信息
                                if (Double.parseDouble(temperature) > 35 && Double.parseDouble(temperature) < 42) {
                                    uploadTemperatureRequest();
                                }


                            }
                            readComplete = true;
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            if (!readComplete) {
                                BleLog.i(TAG, "Read failure: " + exception);
                                readComplete = true;
                            }
                        }
                    });
        }
    }

    /**
     * 上传温度请求
     */
    private void uploadTemperatureRequest() {
        // Builds the upload body from the stored member data, the shown temperature and the local
        // time as "yyyy-MM-dd HH:mm:ss".
        final DataUploadJsonRequest dataUploadJsonRequest = new DataUploadJsonRequest();
        dataUploadJsonRequest.setLeaguerNo(UserConfig.getLeaguerNo(getApplicationContext()));
        dataUploadJsonRequest.setUserName(UserConfig.getMemberID(getApplicationContext()));
        dataUploadJsonRequest.setWenDu(temperature);
        dataUploadJsonRequest.setTempGuid("");
        dataUploadJsonRequest.setTempTimes(TimeUtil.getCurTime("yyyy-MM-dd HH:mm:ss"));
        dataUploadJsonRequest.setDataSource("android");

        String json = gson.toJson(dataUploadJsonRequest);
        L.v("dataUploadJsonRequest", json);
        // The result is only logged, so a failed upload is dropped without retry.
        TemperatureServer.getInstance().uploadTemperature(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("dataUploadJsonResult", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("dataUploadJsonResult", response);
            }
        });
    }

    //发送通知
    private void SendNotification(Context context, String title, String contents, int times) {
        // Fills a custom layout with the title, the message and the current time as "HH:mm".
        RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.view_custom);
        view_custom.setImageViewResource(R.id.custom_icon, com.zhl.cbdialog.R.drawable.ic_launcher);
        view_custom.setTextViewText(R.id.tv_custom_title, title);
        view_custom.setTextViewText(R.id.tv_custom_content, contents);
        view_custom.setTextViewText(R.id.tv_custom_time, TimeUtil.getCurTime("HH:mm"));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        // 3 is DEFAULT_SOUND (1) combined with DEFAULT_VIBRATE (2); any warning way other than the
        // two cases below keeps both.
        int deFaults = 3;//默认震动和声音
        switch (TemperatureConfig.getWarningWay(context)) {
            case MyConstants.WARNWAY_SOUND:
                deFaults = Notification.DEFAULT_SOUND;
                break;
            case MyConstants.WARNWAY_VIBRATE:
                deFaults = Notification.DEFAULT_VIBRATE;
                break;
        }

        mBuilder.setContent(view_custom)
                .setAutoCancel(true)
                .setDefaults(deFaults)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getString(R.string.alarm_temperature))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(com.zhl.cbdialog.R.drawable.ic_launcher);
        Notification notify = mBuilder.build();
        // The same RemoteViews is also assigned to the built notification's contentView.
        notify.contentView = view_custom;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The id is fixed at 1, so each alarm replaces the previous notification instead of
        // stacking.
        mNotificationManager.notify(1, notify);
        // One popup at a time; AlarmDialogActivity clears the flag when it closes.
        if (!MyConstants.ALARM_DIALOG_SHOW) {
            MyConstants.ALARM_DIALOG_SHOW = true;
            startActivity(new Intent(context, AlarmDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(AlarmDialogActivity.TIPSTR, contents));
        }

    }

    private void connect() {
        if (MyConstants.LITEBLUETOOTH != null) {
            MyConstants.LITEBLUETOOTH.connect(  //蓝牙连接
                    MyConstants.SELECT_DEVICE,// 设备参数
                    false,// 不使用自动重连机制
                    new LiteBleGattCallback()  //设备连接状态回调
                    {
                        @Override
                        public void onConnectSuccess(BluetoothGatt gatt, int status) {
                            // Service discovery runs asynchronously and ends in
                            // onServicesDiscovered below.
                            gatt.discoverServices();
                            MyConstants.BLUETOOTH_CONNECT = true;
                            // Records the connected device so other screens know which device is
                            // active.
                            MyConstants.CURDEVICE=MyConstants.SELECT_DEVICE;

                            BlueToothConnectEvenBus blueToothConnectEvenBus = new BlueToothConnectEvenBus();
                            blueToothConnectEvenBus.setSuccess(true);
                            EventBus.getDefault().post(blueToothConnectEvenBus);

                            // Starts the polling loop at once; the runnable reschedules itself at
                            // the end of each run.
                            sendHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        writeDataToCharacteristic();
                                        // The read is posted 2 s later, so the write request goes
                                        // out before it is issued and the main thread stays free.
                                        sendHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                readDataFromCharacteristic();
                                            }
                                        }, 2000);
                                    } catch (Exception e) {
                                        // Only exceptions thrown while issuing the write or
                                        // scheduling the read count here; BLE errors reported
                                        // through onFailure do not raise failNum.
                                        failNum++;
                                        L.v(TAG,e.toString());
                                        L.v(TAG,failNum+"");
                                        if(failNum>10){
                                            L.v(TAG,"主动断开");
                                            // Closes the GATT link and stops the service, then
                                            // clears the connection flags and tells subscribers
                                            // the device is gone.
                                            closeBluetoothGatt();
                                            stopSelf();

                                            MyConstants.CURDEVICE=null;
                                            MyConstants.BLUETOOTH_CONNECT = false;

                                            BlueToothConnectEvenBus blueToothConnectEvenBus = new BlueToothConnectEvenBus();
                                            blueToothConnectEvenBus.setSuccess(false);
                                            EventBus.getDefault().post(blueToothConnectEvenBus);

                                            failNum=0;
                                        }

                                    }

                                    // Runs after both the try and the catch path, so a cycle
                                    // starts at t, its read at t+2 s and the next cycle at t+10 s.
                                    sendHandler.postDelayed(this, SEND_MSG_TIME);

                                }
                            });

                        }

                        @Override
                        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                            //打印所有特征值，特定操作时，需要用到UUID
                            BluetoothUtil.printServices(gatt);
                            // Discovery only logs the services; reads and writes address the
                            // characteristic by UUID.
                            L.v(TAG, MyConstants.SELECT_DEVICE.getAddress() + "   Services Discovered");
                        }

                        @Override
                        public void onConnectFailure(BleException exception) {
                            // Auto-reconnect is off, so after this failure the service stays idle
                            // until it is started again; BLUETOOTH_CONNECT is left unchanged here.
                            L.v(TAG, MyConstants.SELECT_DEVICE.getAddress() + "   Connect Failure");

                            BlueToothConnectEvenBus blueToothConnectEvenBus = new BlueToothConnectEvenBus();
                            blueToothConnectEvenBus.setSuccess(false);
                            EventBus.getDefault().post(blueToothConnectEvenBus);

                        }
                    }
            );
        }

    }

    //关闭连接
    private void closeBluetoothGatt() {
        // The GATT is closed only when the connection is active or still being set up.
        if (MyConstants.LITEBLUETOOTH != null && MyConstants.LITEBLUETOOTH.isConnectingOrConnected()) {
            MyConstants.LITEBLUETOOTH.closeBluetoothGatt();
        }
    }

}
