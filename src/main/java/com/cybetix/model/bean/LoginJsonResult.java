/*
 * Result giving a MemberID and a Nickname, both read-only, besides the inherited Status and
 * Explain.
 */
package com.cybetix.model.bean;

public class LoginJsonResult extends BaseResult {
    private String MemberID;

    public String getMemberID() {
        return MemberID;
    }

    public String getNickname() {
        return Nickname;
    }

    private String Nickname;
}
