/*
 * Write-only request carrying UserName, LeaguerNo and Date alongside the inherited developer
 * credentials; the fields have setters but no getters.
 */
package com.cybetix.model.bean;

public class DataDownJsonRequest extends BaseRequest {
    private String UserName;
    private String LeaguerNo;
    private String Date;

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public void setLeaguerNo(String LeaguerNo) {
        this.LeaguerNo = LeaguerNo;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }
}
