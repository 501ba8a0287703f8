/*
 * Holds one EventDownJsonResult in a mutable field with a getter and setter. The field is null
 * until setEventDownJsonResult stores it.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.EventDownJsonResult;

public class GetEventsEvenBus {
    private EventDownJsonResult eventDownJsonResult;

    public EventDownJsonResult getEventDownJsonResult() {
        return eventDownJsonResult;
    }

    public void setEventDownJsonResult(EventDownJsonResult eventDownJsonResult) {
        this.eventDownJsonResult = eventDownJsonResult;
    }
}
