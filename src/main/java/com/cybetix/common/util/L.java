/*
 * Sends verbose log lines under the fixed tag below, or under a tag the caller passes.
 */
package com.cybetix.common.util;

import android.util.Log;

/**
 * 日志
 */
public class L {
    private static final String TAG = "cybetix";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
