/*
 * Holds one RemindDownJsonResult in a mutable field with a getter and setter. The field is null
 * until setRemindDownJsonResult stores it.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.RemindDownJsonResult;

public class GetRemindsEvenBus {
    private RemindDownJsonResult remindDownJsonResult;

    public RemindDownJsonResult getRemindDownJsonResult() {
        return remindDownJsonResult;
    }

    public void setRemindDownJsonResult(RemindDownJsonResult remindDownJsonResult) {
        this.remindDownJsonResult = remindDownJsonResult;
    }
}
