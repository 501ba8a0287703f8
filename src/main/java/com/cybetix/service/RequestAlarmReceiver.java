/*
 * Rings and shows a reminder when a scheduled alarm broadcast arrives. It acts only on intents
 * that carry an alarm id, and three checks must hold: the per-id on switch, a scheduled time
 * within two minutes of now, and no earlier alarm dialog still open. If so, it plays the default
 * ringtone and shows a system alert titled with the zero-padded time. Showing the dialog clears
 * the shared "closed" flag in AlarmConfig and its close button sets it again, so any alarm that
 * arrives while a dialog is open is ignored.
 */
package com.cybetix.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.WindowManager;

import com.cybetix.common.AlarmConfig;
import com.cybetix.common.MyConstants;
import com.cybetix.common.util.L;
import com.cybetix.common.util.SPUtils;

import java.util.Calendar;

/**
 * 本地闹钟通知
 */
public class RequestAlarmReceiver extends BroadcastReceiver {

    /**
     * Player created by playSound and stopped by the dialog's close button on this same instance.
     */
    private MediaPlayer mp;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.hasExtra(MyConstants.ALARM_ID)) {
            // hour and minute fall back to 0 if absent, which is read as 00:00.
            int id = intent.getIntExtra(MyConstants.ALARM_ID, 0);//提醒id
            int hour = intent.getIntExtra(MyConstants.HOUR, 0);
            int minute = intent.getIntExtra(MyConstants.MINUTE, 0);
            // The "isPast" label logs the negated value, matching the condition below rather than
            // the method's raw result.
            L.v("RequestAlarmReceiver", "alarmIsOpen"+alarmIsOpen(context, id)+"isPast"+!isPast(hour,minute)+"close"+AlarmConfig.getAlarmDialogClose(context));
            //闹钟提醒是开的就播放
            if (alarmIsOpen(context, id) && !isPast(hour, minute) && AlarmConfig.getAlarmDialogClose(context)) {
                // Defaults to true when the extra is missing.
                boolean once = intent.getBooleanExtra(MyConstants.REMIND_ONCE, true);
                String remark = intent.getStringExtra(MyConstants.REMARK);

                String remindWay = intent.getStringExtra(MyConstants.REMIND_WAY);

                String time = "";

                // Zero-pads both parts, e.g. hour 8 and minute 5 give "08:05", while 14 and 30
                // give "14:30".
                if (hour < 10) {
                    time += "0" + hour;
                } else {
                    time += hour;
                }

                if (minute < 10) {
                    time += ":" + "0" + minute;
                } else {
                    time += ":" + minute;
                }
                playSound(context);
                showDialog(context, remindWay, remark, time, id, once);

            }
        }
    }

    // True when the given time of day is more than two minutes away from now
    private boolean isPast(int hour, int minute) {

        // Uses today's date. An alarm set for 08:00 that fires at 08:01:30 is 90 s off and rings,
        // but at 08:03 it is 180 s off and is dropped. A 23:59 alarm that arrives at 00:00 is
        // nearly a day from today's 23:59, so the rest of the day, 60 s, is taken and it rings.
        Calendar c1 = Calendar.getInstance();

        c1.set(Calendar.HOUR_OF_DAY, hour);
        c1.set(Calendar.MINUTE, minute);
        c1.set(Calendar.SECOND, 0);

        L.v("past", c1.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() + "");


        long off = Math.abs(c1.getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
        return Math.min(off, 24 * 60 * 60 * 1000 - off) > 2 * 60 * 1000;
    }

    /**
     * Reads a flag stored under the id as a string key; an id never written counts as on. The cast
     * requires that key to hold a Boolean.
     */
    private boolean alarmIsOpen(Context context, int id) {
        return (Boolean) SPUtils.get(context, id + "", true);
    }

    /**
     * Each call replaces mp with a new player; any failure is printed, and the dialog is still
     * shown afterwards.
     */
    private void playSound(Context context) {
        try {
            mp = new MediaPlayer();
            mp.setDataSource(context, RingtoneManager.getDefaultUri
                    (RingtoneManager.TYPE_RINGTONE));
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the close button is the only way
     * to stop the sound and reset the flag.
     */
    private void showDialog(final Context context, String type, String Contents, String time, int id, boolean once) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(time)
                .setMessage(GetTitle(type) + ":" + Contents)
                .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mp.stop();
                        AlarmConfig.putAlarmDialogClose(context, true);
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        // The system alert window type lets the dialog appear from a receiver context with no
        // activity; Android requires the overlay permission for it.
        alertDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        alertDialog.show();
        // Marks a dialog as open, which makes the third check in onReceive fail until the close
        // button is pressed.
        AlarmConfig.putAlarmDialogClose(context, false);

    }

    /**
     * Maps a type ending in "fuyao" to the medication-time label and one ending in "celiang" to
     * the measurement-time label. Any other type is returned as given. type must not be null.
     */
    private String GetTitle(String type) {
        String title = type;
        switch (type.endsWith("fuyao") ? 1 : type.endsWith("celiang") ? 2 : 0) {
            case 1:
                title = "服药时间";
                break;
            case 2:
                title = "测量时间";
                break;
        }
        return title;
    }
}
