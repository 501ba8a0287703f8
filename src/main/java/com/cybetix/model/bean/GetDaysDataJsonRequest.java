/*
 * Write-only request carrying UserName, LeaguerNo, a StartDate and a Days count, all passed as
 * strings with the inherited credentials.
 */
package com.cybetix.model.bean;

public class GetDaysDataJsonRequest extends BaseRequest {
    private String UserName;
    private String LeaguerNo;
    private String StartDate;
    private String Days;

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setLeaguerNo(String LeaguerNo) {
        this.LeaguerNo = LeaguerNo;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    /**
     * Days takes a string, so a count of 7 is passed as "7".
     */
    public void setDays(String Days) {
        this.Days = Days;
    }
}
