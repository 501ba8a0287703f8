// Stand-in for the LiteBluetooth library: logs a device's services and characteristics.
package com.litesuits.bluetooth.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.litesuits.bluetooth.log.BleLog;

public class BluetoothUtil {

    public static void printServices(BluetoothGatt gatt) {
        for (BluetoothGattService service : gatt.getServices()) {
            BleLog.i("BluetoothUtil", "service: " + service.getUuid());
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                BleLog.i("BluetoothUtil", "  characteristic: " + c.getUuid() + " properties: " + c.getProperties());
            }
        }
    }
}
