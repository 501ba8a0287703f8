/*
 * Write-only request carrying a single LeaguerNo along with the inherited credentials.
 */
package com.cybetix.model.bean;

public class LeaguerDeleteJsonRequest extends BaseRequest {
    private String LeaguerNo;

    public void setLeaguerNo(String leaguerNo) {
        this.LeaguerNo = leaguerNo;
    }

}
