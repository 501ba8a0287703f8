/*
 * Write-only request carrying an EventGUID, type, remark, UserEmail and time with the inherited
 * credentials.
 */
package com.cybetix.model.bean;

public class EventUpdateJsonRequest extends BaseRequest {
    /**
     * Has the same fields as EventUploadJsonRequest, except that UserEmail stands where that class
     * has UserName.
     */
    private String EventType;
    private String Remark;
    private String UserEmail;

    public void setEventGUID(String eventGUID) {
        EventGUID = eventGUID;
    }

    private String EventGUID;

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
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
