/*
 * Read-only record in DataDownJsonResult's list: LeaguerNo, TempGuid, DeviceID, TempValue,
 * UserEmail, TempTimes and CtempTimes, all strings with getters only.
 */
package com.cybetix.model.bean;

public class TemperatureData {
    private String LeaguerNo;

    public String getTempGuid() {
        return TempGuid;
    }

    private String TempGuid;

    public String getDeviceID() {
        return DeviceID;
    }

    private String DeviceID;
    private String TempValue;

    public String getUserEmail() {
        return UserEmail;
    }

    private String UserEmail;

    public String getLeaguerNo() {
        return LeaguerNo;
    }

    public String getTempValue() {
        return TempValue;
    }

    public String getTempTimes() {
        return TempTimes;
    }

    private String TempTimes;
    /**
     * CtempTimes is a separate field from TempTimes; both are read as delivered, with no
     * conversion between them.
     */
    private String CtempTimes;

    public String getCtempTimes() {
        return CtempTimes;
    }


}
