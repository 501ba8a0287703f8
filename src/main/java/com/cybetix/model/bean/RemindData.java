/*
 * Read-only record of one entry in RemindDownJsonResult's list: RemindGUID, UserEmail, way, time,
 * repeat, explanation, status, and creation and update times.
 */
package com.cybetix.model.bean;

public class RemindData {
    public String getRemindGUID() {
        return RemindGUID;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    private String RemindGUID;

    public String getRemindWay() {
        return RemindWay;
    }

    private String RemindWay;

    public String getRemindTime() {
        return RemindTime;
    }

    private String RemindTime;

    public String getRepeat() {
        return Repeat;
    }

    private String Repeat;

    public String getExplain() {
        return Explain;
    }

    /**
     * This Explain belongs to the record itself and is separate from the Explain in BaseResult,
     * since RemindData does not extend that class.
     */
    private String Explain;

    public String getStatus() {
        return Status;
    }

    private String Status;

    public String getCreateTime() {
        return CreateTime;
    }

    private String CreateTime;

    public String getUpdateTime() {
        return UpdateTime;
    }

    private String UpdateTime;

    private String UserEmail;

}
