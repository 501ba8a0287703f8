/*
 * Write-only request bundling UserName, LeaguerNo, TempGuid, WenDu, TempTimes and DataSource
 * strings with the inherited credentials; each field has one setter and no getter.
 */
package com.cybetix.model.bean;

public class DataUploadJsonRequest extends BaseRequest {
    private String UserName;
    private String LeaguerNo;
    private String TempGuid;
    private String WenDu;
    private String TempTimes;
    private String DataSource;

    /**
     * Unlike the other setters here, this one assigns without "this.", which works because the
     * parameter differs from the field in case.
     */
    public void setWenDu(String wenDu) {
        WenDu = wenDu;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public void setLeaguerNo(String LeaguerNo) {
        this.LeaguerNo = LeaguerNo;
    }

    public void setTempGuid(String TempGuid) {
        this.TempGuid = TempGuid;
    }

    public void setTempTimes(String TempTimes) {
        this.TempTimes = TempTimes;
    }

    public void setDataSource(String DataSource) {
        this.DataSource = DataSource;
    }
}
