/*
 * Reads and writes the alarm-dialog closed flag through SPUtils under MyConstants.IS_CLOSE;
 * getAlarmDialogClose returns true when nothing has been stored, so the dialog counts as closed
 * until the first put.
 */
package com.cybetix.common;

import android.content.Context;

import com.cybetix.common.util.SPUtils;

public class AlarmConfig {
    /**
     * 读取报警弹窗是否关闭
     * @param context 上下文信息
     * @return 报警弹窗是否关闭
     */
    public static Boolean getAlarmDialogClose(Context context) {
        return (Boolean) SPUtils.get(context, MyConstants.IS_CLOSE, true);
    }
    /**
     * 存储报警弹窗是否关闭
     * @param context 上下文信息
     */
    public static void putAlarmDialogClose(Context context, boolean isClose) {
        SPUtils.put(context, MyConstants.IS_CLOSE, isClose);
    }
}
