/*
 * Lists nearby Bluetooth LE sensors and connects to or disconnects from one. Connection state is
 * shared through static fields in MyConstants: the LiteBluetooth instance, the current device, the
 * selected device and a connected flag. On start it checks BLE support. If a device is already
 * connected, it shows only that device; otherwise it runs a timed scan that keeps devices with one
 * accepted name, deduplicated by address. Tapping an entry while nothing is connected starts
 * BlueToothService, and the outcome returns as a BlueToothConnectEvenBus event. Tapping the
 * connected entry opens a dialog that closes the GATT connection, stops the service and clears the
 * shared state.
 */
package com.cybetix.view.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.log.BleLog;
import com.litesuits.bluetooth.scan.PeriodScanCallback;
import com.cybetix.bluetooth.BlueToothService;
import com.cybetix.common.MyConstants;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.BlueToothConnectEvenBus;
import com.cybetix.view.adapter.CommonAdapter;
import com.cybetix.view.adapter.ViewHolder;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备管理activity
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceListActivity extends BaseActivity {
    private TextView textTitle;

    private ImageView imgLeft;

    private ImageView imgRight;

    private Context context;

    private ProgressDialog dialog;

    private TextView textTip;

    private ListView listview;

    private BaseAdapter adapter;

    /**
     * Backing list for the adapter. It holds scan results, or only the connected device when one
     * exists.
     */
    private List<BluetoothDevice> devices;

    private Button btnSearch;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Scan period handed to PeriodScanCallback, 10000 milliseconds, after which onScanTimeout
     * updates the tip text.
     */
    private static int TIME_OUT_SCAN = 10000;

    private Dialog disConnectdialog;

    private final String TAG = "blueTooth";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the connect-result event and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        this.context = this;
        setContentView(R.layout.activity_devicelist);
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        // The list is created before BindData, which may add to it immediately or start a scan
        // that fills it.
        devices = new ArrayList<BluetoothDevice>();
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
        textTitle.setText(R.string.device_manage);
        imgRight.setVisibility(View.GONE);

        checkBluetoothSupport();
        // The LiteBluetooth instance is static and created only if absent, so every screen that
        // reads MyConstants.LITEBLUETOOTH shares the same connection.
        if(MyConstants.LITEBLUETOOTH==null){
            MyConstants.LITEBLUETOOTH=new LiteBluetooth(context);
        }
        MyConstants.LITEBLUETOOTH.enableBluetoothIfDisabled(this,1);
        // Both calls come after the instance exists, because BindData can start a scan and check
        // connection state through it.
        initDisConnectDialog();
        BindData();
    }

    /**
     * Built once here and reused each time the connected entry is tapped.
     */
    private void initDisConnectDialog() {
        disConnectdialog = new CBDialogBuilder(this)
                .setTouchOutSideCancelable(true)
                .showCancelButton(true)
                .setTitle(getString(R.string.disconnect_message))
                .setMessage("")
                .setConfirmButtonText(getString(R.string.confirm))
                .setCancelButtonText(getString(R.string.cancel))
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                .setDialoglocation(10)
                .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                        // Only button index 0 has an action. Any other index leaves everything
                        // unchanged.
                        switch (whichBtn) {
                            // confirm button
                            case 0:
                                // Any exception from closing GATT is swallowed, so stopping the
                                // service and resetting shared state below always run.
                                try{
                                    closeBluetoothGatt();
                                } catch(Exception e){
                                }

                                Intent intent = new Intent(context,BlueToothService.class);
                                stopService(intent);
                                // Clearing the current device removes its check mark on the next
                                // redraw and lets the next tap start a new connection.
                                MyConstants.CURDEVICE = null;
                                MyConstants.BLUETOOTH_CONNECT = false;
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
    }

    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        textTip = (TextView) findViewById(R.id.textTip);
        listview = (ListView) findViewById(R.id.listDevice);
        btnSearch = (Button) findViewById(R.id.btnSearch);
    }

    private void setListener() {
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new scan is refused while a device is set and the link is connecting or
                // connected.
                if (MyConstants.CURDEVICE!=null && getBluetoothState()) {
                    T.showShort(context,R.string.connect_tip);
                } else {
                    scanDevicesPeriod();
                }
            }
        });
    }

    private void checkBluetoothSupport() {
        try{
            // Every failure path shows a toast and calls finish, and the catch below maps any
            // exception to the BLE-unsupported message.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                T.showShort(context,R.string.ble_not_supported);
                finish();
                return;
            }

            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            if (mBluetoothAdapter == null) {
                T.showShort(context,R.string.error_bluetooth_not_supported);
                finish();
                return;
            }
        }catch(Exception e){
            T.showShort(context,R.string.ble_not_supported);
            finish();
            return;
        }
        // Reached only when the feature exists and an adapter was obtained.
        mBluetoothAdapter.enable();
    }

    private void BindData() {
        initDeviceList();
        // With a live connection the list shows just the current device and no scan runs;
        // otherwise a scan starts at once.
        if (MyConstants.CURDEVICE!=null && getBluetoothState()) {
            devices.add(MyConstants.CURDEVICE);
            adapter.notifyDataSetChanged();
        }else{
            scanDevicesPeriod();
        }
    }

    private void initDeviceList(){
        adapter = new CommonAdapter<BluetoothDevice>(context,devices,R.layout.item_device) {
            @Override
            public void convert(ViewHolder helper, BluetoothDevice item) {
                helper.setText(R.id.deviceName,item.getName());
                helper.setText(R.id.deviceAddress,item.getAddress());
                // Addresses are compared lower-cased, so "AA:BB:.." and "aa:bb:.." mark the same
                // row as connected.
                if (MyConstants.CURDEVICE!=null && MyConstants.CURDEVICE.getAddress().toLowerCase().equals(item.getAddress().toLowerCase())) {
                    helper.setVisible(R.id.itemCheck,true);
                }else{
                    helper.setVisible(R.id.itemCheck,false);
                }
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped device is stored in the shared field before any branch, whichever
                // case follows.
                MyConstants.SELECT_DEVICE = devices.get(i);
                if (MyConstants.CURDEVICE!=null) {
                    // BluetoothDevice.equals compares hardware addresses, so this matches the
                    // connected sensor even if it is a different object from the scan.
                    if (MyConstants.CURDEVICE.equals(MyConstants.SELECT_DEVICE)) {
                        disConnectdialog.show();
                    } else {
                        T.showShort(context,getString(R.string.off_tip));
                    }
                }else{
                    // The dialog stays up until onBlueToothConnectEvenBus reports the connection
                    // result.
                    dialog.show();
                    Intent intent = new Intent(context,BlueToothService.class);
                    startService(intent);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlueToothConnectEvenBus(BlueToothConnectEvenBus blueToothConnectEvenBus){
        dialog.dismiss();
        // On success the activity closes; on failure it stays so the user can tap again.
        if(blueToothConnectEvenBus.isSuccess()){
            T.showShort(context,R.string.connect_success);
            finish();
        }else{
            T.showShort(context,R.string.connect_fail);
        }

        // The redraw runs after either outcome so the check mark reflects the current value of
        // MyConstants.CURDEVICE.
        adapter.notifyDataSetChanged();
    }

    private void scanDevicesPeriod() {
        // The list stays hidden during the scan until a matching device arrives or the period
        // ends.
        textTip.setText(R.string.scan);
        textTip.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        MyConstants.LITEBLUETOOTH.startLeScan(new PeriodScanCallback(TIME_OUT_SCAN) {
            @Override
            public void onScanTimeout() {
                // At timeout, an empty list switches the tip to the not-found message; otherwise
                // the list is shown.
                if (devices.isEmpty()) {
                    textTip.setText(R.string.device_not_find);
                } else {
                    listview.setVisibility(View.VISIBLE);
                    textTip.setVisibility(View.GONE);
                }
            }
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                BleLog.i(TAG, "device: " + device.getName() + "  mac: " + device.getAddress()
                        + "  rssi: " + rssi
                        + "  scanRecord: " + Arrays.toString(scanRecord));
                // The list and adapter are changed only on the UI thread, which also draws them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Devices with no name are skipped, and the accepted name is matched
                        // case-insensitively through toUpperCase.
                        if (device.getName() != null && device.getName().toUpperCase().equals("G IDEA SENSOR")) {
                            Boolean isThere =false;
                            // Sensors advertise repeatedly, so an address already in the list is
                            // not added again; three packets from one sensor give one row.
                            for(int i=0;i<devices.size();i++) {
                                if (device.getAddress().equals(devices.get(i).getAddress())){
                                    isThere=true;
                                }
                            }
                            if (!isThere){devices.add(device);}
                            // The redraw runs even for a duplicate packet, which just redraws the
                            // same rows.
                            adapter.notifyDataSetChanged();
                            listview.setVisibility(View.VISIBLE);
                            textTip.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports whether the shared LiteBluetooth link counts as in use, after logging its state. For
     * example, state 0 returns false and state 3 returns true.
     */
    private boolean getBluetoothState(){
        BleLog.i(TAG, "liteBluetooth.getConnectionState: " + MyConstants.LITEBLUETOOTH.getConnectionState());
        BleLog.i(TAG, "liteBluetooth isInScanning: " + MyConstants.LITEBLUETOOTH.isInScanning());
        BleLog.i(TAG, "liteBluetooth isConnected: " + MyConstants.LITEBLUETOOTH.isConnected());
        BleLog.i(TAG, "liteBluetooth isServiceDiscoered: " + MyConstants.LITEBLUETOOTH.isServiceDiscoered());
        // 2: connecting, 4: services discovered
        if (MyConstants.LITEBLUETOOTH.getConnectionState()>= 2){
            BleLog.i(TAG, "lite bluetooth is in connecting or connected");
            return true;
        }else if(MyConstants.LITEBLUETOOTH.getConnectionState()==4){
            BleLog.i(TAG, "lite bluetooth is in connected, services have been found");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Closes GATT only when an instance exists and it is connecting or connected, and does nothing
     * otherwise.
     */
    private void closeBluetoothGatt(){
        if(MyConstants.LITEBLUETOOTH!=null) {
            if (MyConstants.LITEBLUETOOTH.isConnectingOrConnected()) {
                MyConstants.LITEBLUETOOTH.closeBluetoothGatt();
            }
        }
    }
}
