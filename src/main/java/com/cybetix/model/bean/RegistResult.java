/*
 * Result giving only a read-only MemberID beside the inherited Status and Explain.
 */
package com.cybetix.model.bean;

public class RegistResult extends BaseResult {
    private String MemberID;

    public String getMemberID() {
        return MemberID;
    }
}
