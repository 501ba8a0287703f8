// Stand-in for the LiteBluetooth library: its log.
package com.litesuits.bluetooth.log;

import android.util.Log;

public class BleLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
