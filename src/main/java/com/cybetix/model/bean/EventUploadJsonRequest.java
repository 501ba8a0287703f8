/*
 * Write-only request carrying an EventGUID, type, remark, time and UserName with the inherited
 * developer credentials.
 */
package com.cybetix.model.bean;

public class EventUploadJsonRequest extends BaseRequest {
    private String EventType;
    private String Remark;
    private String UserName;

    /**
     * The EventGUID comes from the caller; nothing in this class generates one, so it stays null
     * until set.
     */
    public void setEventGUID(String eventGUID) {
        EventGUID = eventGUID;
    }

    private String EventGUID;

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public void setEventTime(String eventTime) {
        EventTime = eventTime;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    private String EventTime;

}
