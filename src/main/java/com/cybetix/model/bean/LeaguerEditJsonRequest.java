package com.cybetix.model.bean;

/**
 * 修改成员: the fields of an added member plus its number. Setters store values as given.
 */
public class LeaguerEditJsonRequest extends LeaguerAddJsonRequest {
    private String LeaguerNo;

    public void setLeaguerNo(String leaguerNo) {
        this.LeaguerNo = leaguerNo;
    }
}
