/*
 * Write-only request carrying UserName, VerifyCode and a Pwd with the inherited credentials;
 * unlike UpdatePwdForOldJsonRequest, it has no old-password field.
 */
package com.cybetix.model.bean;

public class UpdatePwdRequest extends BaseRequest {
    private String UserName;
    private String VerifyCode;

    public void setVerifyCode(String VerifyCode) {
        this.VerifyCode = VerifyCode;
    }

    private String Pwd;

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setPwd(String Pwd) {
        this.Pwd = Pwd;
    }
}
