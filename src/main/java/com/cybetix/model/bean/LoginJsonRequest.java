/*
 * Write-only request pairing a Mobile string with a Pwd string, plus the inherited developer
 * credentials.
 */
package com.cybetix.model.bean;

public class LoginJsonRequest extends BaseRequest {
    private String Mobile;
    private String Pwd;

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public void setPwd(String Pwd) {
        this.Pwd = Pwd;
    }
}
