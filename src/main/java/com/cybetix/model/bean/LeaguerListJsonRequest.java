/*
 * Write-only request carrying only a UserName plus the inherited credentials.
 */
package com.cybetix.model.bean;

public class LeaguerListJsonRequest extends BaseRequest {
    private String UserName;

    public void setUserName(String userName) {
        this.UserName = userName;
    }
}
