/*
 * Write-only request gathering Mobile, Email, VerifyCode, Nickname, Pwd, DataSource, PhoneCode,
 * PhoneBrand, PhoneNumber and ProductSource, all as strings sent with the inherited developer
 * credentials.
 */
package com.cybetix.model.bean;

public class RegisterForVerifyCodeJsonRequest extends BaseRequest {
    private String Mobile;
    private String VerifyCode;
    private String Nickname;
    private String Pwd;
    private String DataSource;
    /**
     * PhoneCode, PhoneBrand and PhoneNumber are separate from Mobile; each has its own setter, and
     * none is filled from another field.
     */
    private String PhoneCode;
    private String PhoneBrand;
    private String PhoneNumber;
    private String ProductSource;
    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    /**
     * Email is declared after its setter, away from the other fields; where it is declared has no
     * effect on behaviour.
     */
    private String Email;

    public void setNickname(String Nickname) {
        this.Nickname = Nickname;
    }

    public void setPwd(String Pwd) {
        this.Pwd = Pwd;
    }

    public void setDataSource(String DataSource) {
        this.DataSource = DataSource;
    }

    public void setPhoneCode(String PhoneCode) {
        this.PhoneCode = PhoneCode;
    }

    public void setPhoneBrand(String PhoneBrand) {
        this.PhoneBrand = PhoneBrand;
    }

    public void setPhoneNumber(String PhoneNumber) {
        this.PhoneNumber = PhoneNumber;
    }

    public void setProductSource(String ProductSource) {
        this.ProductSource = ProductSource;
    }

    public void setVerifyCode(String VerifyCode) {
        this.VerifyCode = VerifyCode;
    }
}
