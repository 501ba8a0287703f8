/*
 * Write-only request carrying a Mobile number, a Msg text and a Key string with the inherited
 * developer credentials.
 */
package com.cybetix.model.bean;

public class SendMobileCodeRequest extends BaseRequest {
    private String Mobile;
    private String Msg;
    private String Key;

    public void setKey(String Key) {
        this.Key = Key;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }
}
