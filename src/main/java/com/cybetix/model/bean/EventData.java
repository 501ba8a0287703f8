/*
 * Read-only record of one entry in EventDownJsonResult's list: type, EventGUID, UserEmail, remark,
 * time, repeat, status and creation time, all strings with getters and no setters.
 */
package com.cybetix.model.bean;

public class EventData {
    private String EventType;

    public String getEventGUID() {
        return EventGUID;
    }

    /**
     * This is the same field name that EventUpdateJsonRequest and EventDeleteJsonRequest set.
     */
    private String EventGUID;

    public String getUserEmail() {
        return UserEmail;
    }

    private String UserEmail;

    public String getEventType() {
        return EventType;
    }

    public String getRemark() {
        return Remark;
    }

    private String Remark;

    public String getEventTime() {
        return EventTime;
    }

    private String EventTime;
    public String getRepeat() {
        return Repeat;
    }
    private String Repeat;

    public String getStatus() {
        return Status;
    }
    private String Status;

    public String getCreateTime() {
        return CreateTime;
    }
    private String CreateTime;
}
