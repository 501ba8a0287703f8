/*
 * Write-only request naming one EventGUID, plus the inherited credentials.
 */
package com.cybetix.model.bean;

public class EventDeleteJsonRequest extends BaseRequest {
    private String EventGUID;

    public void setEventGUID(String eventGUID) {
        this.EventGUID = eventGUID;
    }

}
