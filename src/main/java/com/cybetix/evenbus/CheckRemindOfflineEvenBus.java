/*
 * Holds one Remind in a mutable field, which is null until setCurRemind stores it.
 */
package com.cybetix.evenbus;

import com.cybetix.entity.Remind;

/**
 * 查看提醒--离线
 */
public class CheckRemindOfflineEvenBus {
    private Remind curRemind;

    public Remind getCurRemind() {
        return curRemind;
    }

    public void setCurRemind(Remind curRemind) {
        this.curRemind = curRemind;
    }
}
