/*
 * Schedules one-time or daily alarms with the system AlarmManager, each keyed by an integer code,
 * and records the added codes in shared preferences through SPUtils. addClock sends a broadcast to
 * RequestAlarmReceiver that carries the alarm's details, schedules it, and then records the code.
 * deleteAllAlarms reads the recorded codes and cancels each one through deleteClock, which also
 * drops that code's record.
 */
package com.cybetix.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cybetix.common.MyConstants;
import com.cybetix.service.RequestAlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 闹钟通用类
 */
public class AlarmClockUtil {
    /**
     * One day in milliseconds (1000*60*60*24 = 86,400,000), used as the repeat period.
     */
    private static final int INTERVAL = 1000 * 60 * 60 * 24;

    /**
     * 添加闹钟
     *
     * @param remindWay    提醒方式
     * @param remark       备注
     * @param code         闹钟的编号
     * @param hour         闹钟对应时间 小时
     * @param minute       闹钟对应时间 分钟
     * @param isRemindOnce 该闹钟是否只提醒一次
     */
    public static void addClock(Context context, String remindWay, String remark, int code, int hour, int minute, Boolean isRemindOnce) {
        Intent intent = new Intent(context, RequestAlarmReceiver.class);
        intent.putExtra(MyConstants.ALARM_ID, code);
        intent.putExtra(MyConstants.HOUR, hour);
        intent.putExtra(MyConstants.MINUTE, minute);
        intent.putExtra(MyConstants.REMIND_WAY, remindWay);
        intent.putExtra(MyConstants.REMARK, remark);
        intent.putExtra(MyConstants.REMIND_ONCE, isRemindOnce);

        // The code is used as the request code, so each code gets its own PendingIntent. Re-adding
        // a code replaces the earlier one and its extras.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                code, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Only hour, minute and second are replaced below. The date stays today's, unless that
        // time lies before the current minute: then it is tomorrow's. Milliseconds carry over
        // from now.
        Calendar calendar = Calendar.getInstance();

        // 设置闹钟开始时间
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // Example: at 10:30:20, a 10:29 alarm becomes 10:29:00, which is earlier than 10:29:20, so
        // it moves to tomorrow. A 10:30 alarm stays today, 20 seconds in the past.
        if (calendar.getTimeInMillis() < System.currentTimeMillis() - 60 * 1000) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // A null isRemindOnce throws on unboxing here.
        if (isRemindOnce) {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), INTERVAL, sender);
        }
        // Appends the code even if it is already recorded, so re-adding a code lists it twice.
        saveAlarmData(code, context, true);
        L.v("AlarmClockUtil", "测试闹钟已添加" + hour + "时" + minute + "分");
    }

    /**
     * 删除闹钟
     *
     * @param code    闹钟的编号
     */
    private static void deleteClock(Context context, int code) {
        Intent intent = new Intent(context, RequestAlarmReceiver.class);
        // Intent matching ignores extras, so the same receiver and request code find the
        // PendingIntent that addClock made for this code.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                code, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        deleteAlarmData(code, context);
    }

    /**
     * 保存已添加的闹钟
     */
    public static void saveAlarmData(int code, Context context, boolean isRunning) {
        // The key is the alarm code as text, AlARM_SIZE counts the saves and AlARM_SIZE_n holds the nth code.
        SPUtils.put(context, code + "", isRunning);
        // Example: with no saves the count reads 0, so the code goes to AlARM_SIZE_0 and the count
        // becomes 1.
        int size = (Integer) SPUtils.get(context, MyConstants.AlARM_SIZE, 0);
        SPUtils.put(context, "AlARM_SIZE_" + size, code);
        SPUtils.put(context, MyConstants.AlARM_SIZE, size + 1);
    }

    private static void deleteAlarmData(int code, Context context) {
        SPUtils.remove(context, code + "");
        // Only the running flag and the count change here; the AlARM_SIZE_n slots stay. The guard
        // keeps the count from going below zero.
        int size = (int) SPUtils.get(context, MyConstants.AlARM_SIZE, 0);
        if (size > 0) {
            SPUtils.put(context, MyConstants.AlARM_SIZE, size - 1);
        }
    }

    public static List<Integer> getAlarmsData(Context context) {
        List<Integer> items = new ArrayList<>();
        int size = (int) SPUtils.get(context, MyConstants.AlARM_SIZE, 0);
        for (int i = 0; i < size; i++) {
            Integer id = (int) SPUtils.get(context, "AlARM_SIZE_" + i, 0);
            items.add(id);
        }
        return items;
    }

    /**
     * 取消已经设置的闹钟
     */
    public static void deleteAllAlarms(Context context) {
        // The list is read before any delete, so the count decrements inside deleteClock do not
        // shorten this loop.
        List<Integer> ids = getAlarmsData(context);
        for (Integer id : ids) {
            deleteClock(context, id);
        }
    }
}
