/*
 * Write-only request carrying a RemindGUID, UserName, way, time, repeat, explanation and Status
 * with the inherited developer credentials.
 */
package com.cybetix.model.bean;

public class RemindUploadJsonRequest extends BaseRequest {
    private String RemindWay;
    private String RemindTime;
    private String Repeat;
    private String Explain;
    private String RemindGUID;
    private String UserName;

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Status has no default, so it stays null unless setStatus is called.
     */
    private String Status;

    /**
     * The RemindGUID also comes from the caller; this class does not generate one.
     */
    public void setRemindGUID(String remindGUID) {
        RemindGUID = remindGUID;
    }

    public void setUserName(String userName) {
        UserName = userName;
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
