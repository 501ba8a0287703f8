/*
 * Write-only request carrying only UserName and LeaguerNo with the inherited developer
 * credentials.
 */
package com.cybetix.model.bean;

public class TimesStatisticsRequest extends BaseRequest {
    private String UserName;
    private String LeaguerNo;

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setLeaguerNo(String LeaguerNo) {
        this.LeaguerNo = LeaguerNo;
    }
}
