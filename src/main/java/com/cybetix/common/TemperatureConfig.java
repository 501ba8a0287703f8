/*
 * Stores the temperature alarm settings (warning way, low and high thresholds, unit type and alarm
 * switch) in the private "WenDuInfo" preferences file under keys from MyConstants. Each put opens
 * the file, writes one key and commits before returning; each get reads one key with a fixed
 * default, so before any write the warning way reads 0 (sound), the thresholds 36 and 37, the unit
 * 0 and the switch true.
 */
package com.cybetix.common;

import android.content.Context;
import android.content.SharedPreferences;

public class TemperatureConfig {


    /**
     * 存储warningway
     * @param context 上下文信息
     * @param warningWay
     */
    public static void putWarningWay(Context context,int warningWay) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(MyConstants.WARNWAY, warningWay);
        // commit writes synchronously on the calling thread; its boolean success result is
        // ignored.
        edit.commit();// 提交修改
    }
    /**
     * 读取warningway
     * @param context
     * @return 返回报警方式
     */
    public static Integer getWarningWay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        // Expected values are the WARNWAY_* codes; the Integer return is autoboxed from getInt, so
        // it is never null.
        return sp.getInt(MyConstants.WARNWAY, MyConstants.WARNWAY_SOUND);//默认声音
    }
    /**
     * 存储diwen
     * @param context 上下文信息
     * @param diwen
     */
    public static void putLowTemperature(Context context,float diwen) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // No range check is made, so any float, including one outside the MyConstants bounds, is
        // stored as given.
        edit.putFloat(MyConstants.DIWEN, diwen);
        edit.commit();// 提交修改
    }
    /**
     * 读取diwen
     * @param context
     * @return 返回diwen
     */
    public static float getLowTemperature(Context context) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        // Default 36 matches MAX_LOWDEGREEN, i.e. a Celsius value, whatever unit type is stored.
        return sp.getFloat(MyConstants.DIWEN, 36);
    }
    /**
     * 存储gaowen
     * @param context 上下文信息
     * @param gaowen
     */
    public static void putMaxTemperature(Context context,float gaowen) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(MyConstants.GAOWEN, gaowen);
        edit.commit();// 提交修改
    }

    /**
     * 读取gaowen
     * @param context
     * @return 返回gaowen
     */
    public static float getMaxTemperature(Context context) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        // Default 37 matches MIN_HIGHDEGREEN, so the default high threshold is one degree above
        // the default low one.
        return sp.getFloat(MyConstants.GAOWEN, 37);
    }

    /**
     * 存储单位类型
     * @param context
     * @param unitType
     */
    public static void putUnitType(Context context,int unitType) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(MyConstants.UNIT_TYPE, unitType);
        edit.commit();// 提交修改
    }
    /**
     * 读取单位类型
     * @param context
     * @return 返回UnitType
     */
    public static Integer getUnitType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        // Unit type reads 0 until putUnitType stores another value.
        return sp.getInt(MyConstants.UNIT_TYPE, 0);
    }

    //保存开启警报
    public static void putWarning(Context context,boolean BaoJingOpen) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(MyConstants.BAOJINGOPEN, BaoJingOpen);
        edit.commit();// 提交修改
    }
    //返回开启警报
    public static boolean getWarning(Context context) {
        SharedPreferences sp = context.getSharedPreferences("WenDuInfo", Context.MODE_PRIVATE);
        // The alarm switch reads as on until putWarning stores false.
        return sp.getBoolean(MyConstants.BAOJINGOPEN, true);
    }
}
