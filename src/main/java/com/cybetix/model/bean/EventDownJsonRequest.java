/*
 * Write-only request carrying UserName and EventDate with the inherited developer credentials.
 */
package com.cybetix.model.bean;

public class EventDownJsonRequest extends BaseRequest {
    private String UserName;

    public void setEventDate(String eventDate) {
        EventDate = eventDate;
    }

    private String EventDate;

    public void setUserName(String userName) {
        UserName = userName;
    }
}
