// Stand-in for the LiteBluetooth library: a BLE helper on android.bluetooth (scan, connect, read and write characteristics).
package com.litesuits.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.litesuits.bluetooth.conn.BleCharactCallback;
import com.litesuits.bluetooth.exception.BleException;
import com.litesuits.bluetooth.scan.PeriodScanCallback;

import java.util.UUID;

public class LiteBluetooth {

    /** Connection states: 0 none, 2 connecting, 3 connected, 4 services discovered. */
    private volatile int state;
    private volatile boolean scanning;
    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    /** The gatt callback of the current connection; callbacks of a closed one are ignored. */
    private BluetoothGattCallback current;
    private BleConnector reading, writing;

    public LiteBluetooth(Context context) {
        this.context = context.getApplicationContext();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void enableBluetoothIfDisabled(Activity activity, int requestCode) {
        if (adapter != null && !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    public void startLeScan(final PeriodScanCallback callback) {
        scanning = true;
        adapter.startLeScan(callback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(callback);
                scanning = false;
                callback.onScanTimeout();
            }
        }, callback.getTimeoutMillis());
    }

    public synchronized void connect(BluetoothDevice device, boolean autoReconnect, final LiteBleGattCallback callback) {
        closeBluetoothGatt();
        state = 2;
        current = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, int newState) {
                if (current != this) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt = g;
                    state = 3;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectSuccess(g, status);
                            g.discoverServices();
                        }
                    });
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt = g;
                    closeBluetoothGatt();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectFailure(new BleException("连接断开，状态码 " + status));
                        }
                    });
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                if (current != this) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    state = 4;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onServicesDiscovered(g, status);
                    }
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                BleConnector connector = reading;
                if (current == this && connector != null && connector.charact.equals(c.getUuid())) {
                    reading = null;
                    connector.answer(c, status == BluetoothGatt.GATT_SUCCESS, "读特征失败，状态码 " + status);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                BleConnector connector = writing;
                if (current == this && connector != null && connector.charact.equals(c.getUuid())) {
                    writing = null;
                    connector.answer(c, status == BluetoothGatt.GATT_SUCCESS, "写特征失败，状态码 " + status);
                }
            }
        };
        gatt = device.connectGatt(context, autoReconnect, current);
    }

    public synchronized void closeBluetoothGatt() {
        BluetoothGatt g = gatt;
        current = null;
        gatt = null;
        reading = null;
        writing = null;
        state = 0;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    public BleConnector newBleConnector() {
        return new BleConnector();
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isInScanning() {
        return scanning;
    }

    public boolean isConnected() {
        return state >= 3;
    }

    public boolean isServiceDiscoered() {
        return state == 4;
    }

    public boolean isConnectingOrConnected() {
        return state >= 2;
    }

    /** Reads or writes one characteristic of the connected device. */
    public class BleConnector {
        private UUID service, charact;
        private BleCharactCallback callback;

        /** The descriptor is not used: the app reads and writes characteristics only. */
        public BleConnector withUUIDString(String service, String charact, String descriptor) {
            this.service = UUID.fromString(service);
            this.charact = UUID.fromString(charact);
            return this;
        }

        public void writeCharacteristic(byte[] data, BleCharactCallback callback) {
            this.callback = callback;
            BluetoothGattCharacteristic c = find();
            writing = this;
            if (c == null || !c.setValue(data) || !gatt.writeCharacteristic(c)) {
                writing = null;
                answer(c, false, c == null ? "未找到特征 " + charact : "写特征失败");
            }
        }

        public void readCharacteristic(BleCharactCallback callback) {
            this.callback = callback;
            BluetoothGattCharacteristic c = find();
            reading = this;
            if (c == null || !gatt.readCharacteristic(c)) {
                reading = null;
                answer(c, false, c == null ? "未找到特征 " + charact : "读特征失败");
            }
        }

        private BluetoothGattCharacteristic find() {
            BluetoothGatt g = gatt;
            BluetoothGattService s = g == null ? null : g.getService(service);
            return s == null ? null : s.getCharacteristic(charact);
        }

        void answer(final BluetoothGattCharacteristic c, final boolean success, final String failure) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callback.onSuccess(c);
                    } else {
                        callback.onFailure(new BleException(failure));
                    }
                }
            });
        }
    }
}
