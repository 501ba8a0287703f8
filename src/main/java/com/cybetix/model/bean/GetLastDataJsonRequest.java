/*
 * Adds a member number and a user name to the fields of BaseRequest; both are write-only here.
 */
package com.cybetix.model.bean;

/**
 * 成员的最新温度. Setters store values as given.
 */
public class GetLastDataJsonRequest extends BaseRequest {
    private String LeaguerNo;
    private String UserName;

    public void setLeaguerNo(String leaguerNo) {
        this.LeaguerNo = leaguerNo;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }
}
