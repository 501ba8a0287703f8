/*
 * Write-only request carrying one RemindGUID along with the inherited credentials.
 */
package com.cybetix.model.bean;

public class RemindDeleteJsonRequest extends BaseRequest {
    private String RemindGUID;

    public void setRemindGUID(String remindGUID) {
        this.RemindGUID = remindGUID;
    }

}
