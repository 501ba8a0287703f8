/*
 * Holds app-wide constants: the server and share addresses, Celsius and Fahrenheit temperature
 * bounds, the preference keys used by the config classes, warning-mode and operation codes, button
 * flags and the sharing IDs. It also holds plain mutable static fields (the Bluetooth handle,
 * selected and current device, connection flag, selected date, mobile code and alarm state) that
 * any class can read or overwrite, with no locking around them.
 */
package com.cybetix.common;

import android.bluetooth.BluetoothDevice;

import com.litesuits.bluetooth.LiteBluetooth;
import com.cybetix.common.util.TimeUtil;

/**
 * 功能：常量类
 */
public class MyConstants {
    public static final String HOST = "http://server.example"; //对外接口
    /**
     * Celsius bounds for the high and low thresholds; the Fahrenheit set below follows F = C × 9/5
     * + 32, e.g. 37.0 gives 98.6 and 35.0 gives 95.0.
     */
    public static final float MAX_HIGHDEGREEN = 42.0f;
    public static final float MIN_HIGHDEGREEN = 37.0f;
    public static final float MAX_LOWDEGREEN = 36.0f;
    public static final float MIN_LOWDEGREEN = 35.0f;
    public static final float MAX_HIGHFAHRENHEIT = 109.4f;
    public static final float MIN_HIGHFAHRENHEIT = 98.6f;
    public static final float MAX_LOWFAHRENHEIT = 96.8f;
    public static final float MIN_LOWFAHRENHEIT = 95.0f;
    /**
     * Preference key strings: UserConfig stores login data under the user keys and
     * TemperatureConfig uses WARNWAY, DIWEN, GAOWEN and BAOJINGOPEN, so changing a value strands
     * data already saved under the old key.
     */
    public static final String MEMBERID = "MEMBERID";
    public static final String USERID = "USERID";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String LEAGUERNO = "LeaguerNo";
    public static final String ISCHECK = "ISCHECK";
    public static final String LEAGUERNAME = "LeaguerName";
    public static final String EXPLAIN = "EXPLAIN";
    public static final String WARNWAY = "WARNWAY";
    public static final String DIWEN = "DIWEN";
    public static final String GAOWEN = "GAOWEN";
    public static final String BAOJINGOPEN = "BaoJingOpen";
    public static final String HOUR = "HOUR";//点
    public static final String MINUTE = "MINUTE";//分
    public static final String REMARK = "REMARK";//备注
    public static final String REMIND_WAY = "REMIND_WAY";//发出体温警告的方式
    public static final String REMIND_ONCE = "REMIND_ONCE";//体温警报单次输出 or 重复输出
    public static final String ALARM_ID="ALARM_ID";
    public static final String AlARM_SIZE="AlARM_SIZE";

    /**
     * UNIT_TYPE and IS_CLOSE are the keys TemperatureConfig and AlarmConfig use for the unit type
     * and the dialog-closed flag.
     */
    public static final String UNIT_TYPE="unitType";
    public static final String IS_CLOSE="IS_CLOSE";

    //震动方式
    public static final int WARNWAY_VIBRATE = 1;
    /**
     * These codes are what TemperatureConfig stores as the warning way; SOUND (0) is the value it
     * returns when nothing is stored.
     */
    public static final int WARNWAY_SOUND = 0;
    public static final int WARNWAY_SOUND_VIBRATE = 2;
    //分享指定的url地址
    public static final String SHARE_URL="https://shop.example/";
    public static final int NORMAL = 0;
    public static final int ADD = 1;
    public static final int DELETE = 2;
    public static final int UPDATE = 3;
    public static final String UUID_KEY_DATA="00002a08-0000-1000-8000-00805f9b34fb";
    public static final String UUID_KEY_SERVICE= "00001805-0000-1000-8000-00805f9b34fb";
    public static LiteBluetooth LITEBLUETOOTH;
    public static BluetoothDevice SELECT_DEVICE;
    public static boolean BLUETOOTH_CONNECT= false;
    /**
     * Evaluated once when the class is loaded, so it keeps that time until some code assigns a new
     * value.
     */
    public static String CUR_SELECT_DATE = TimeUtil.getCurTime("yyyy-MM-dd HH:mm:ss");
    public static BluetoothDevice CURDEVICE = null;
    public static final String APK_NAME="智能体温计.apk";

    /**
     * Distinct powers of two, so several flags can be OR-ed into one mask and tested with &; e.g.
     * 1 | 4 = 5 marks thermometer and remind.
     */
    public static final int BTN_FLAG_THERMOMETR = 1;
    public static final int BTN_FLAG_HISTORY = 2;
    public static final int BTN_FLAG_REMIND = 4;
    public static final int BTN_FLAG_USERCENTER = 8;

    public static String MOBILE_CODE;
    public static boolean ALARM_DIALOG_SHOW=false;
    public static boolean isAlerm=false;//是否达到了体温预警

    public static int alermTime =0;//体温警告计时

    //微博应用的APP Key
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    //微博授权回调页
    public static final String REDIRECT_URL = "http://www.sina.com";
    /**
     * 微博授权所申请的权限
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";
    public static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * WX_APP_ID is registered with the WeChat API in ShareUtil.init; APP_KEY, REDIRECT_URL and
     * SCOPE feed the Weibo share and authorization calls there.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
