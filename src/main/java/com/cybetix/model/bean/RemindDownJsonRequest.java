/*
 * Write-only request carrying only a UserName plus the inherited developer credentials.
 */
package com.cybetix.model.bean;

public class RemindDownJsonRequest extends BaseRequest {
    private String UserName;

    public void setUserName(String userName) {
        UserName = userName;
    }
}
