/*
 * Reads device identifiers from TelephonyManager and model and brand strings from Build constants.
 * Each method is stateless and does its own lookup.
 */
package com.cybetix.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtil {


    /**
     * 获取IMEI
     *
     * @return IMEI
     */
    public static String getIMEI(Context context) {
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // On current Android this call needs the phone-state permission.
        return mTm.getDeviceId();
    }

    /**
     * 获取IMSI
     *
     * @return IMSI
     */
    public static String getIMSI(Context context) {
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTm.getSubscriberId();
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机品牌
     *
     * @return 手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }


}
