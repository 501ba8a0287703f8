/*
 * Password change request that carries UserName, OldPwd and NewPwd, unlike UpdatePwdRequest, which
 * carries a VerifyCode instead of the old password.
 */
package com.cybetix.model.bean;

public class UpdatePwdForOldJsonRequest extends BaseRequest {
    private String UserName;
    private String OldPwd;
    private String NewPwd;

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setOldPwd(String OldPwd) {
        this.OldPwd = OldPwd;
    }

    public void setNewPwd(String NewPwd) {
        this.NewPwd = NewPwd;
    }
}
