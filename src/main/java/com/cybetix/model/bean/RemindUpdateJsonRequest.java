/*
 * Write-only request carrying a RemindGUID, UserEmail, way, time, repeat, explanation and Status
 * with the inherited credentials.
 */
package com.cybetix.model.bean;

public class RemindUpdateJsonRequest extends BaseRequest {
    private String RemindWay;
    private String RemindTime;
    private String Repeat;
    private String Explain;
    private String RemindGUID;
    /**
     * This class differs from RemindUploadJsonRequest only in carrying UserEmail where that class
     * carries UserName.
     */
    private String UserEmail;

    /**
     * Status is set by the caller like every other field here, and nothing gives it a default.
     */
    public void setStatus(String status) {
        Status = status;
    }

    private String Status;

    public void setRemindGUID(String remindGUID) {
        RemindGUID = remindGUID;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public void setRemindWay(String remindWay) {
        RemindWay = remindWay;
    }

    public void setRemindTime(String remindTime) {
        RemindTime = remindTime;
    }

    public void setRepeat(String repeat) {
        Repeat = repeat;
    }

    public void setExplain(String explain) {
        Explain = explain;
    }

}
