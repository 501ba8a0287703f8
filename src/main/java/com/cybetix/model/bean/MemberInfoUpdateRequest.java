/*
 * Write-only request carrying UserName, Nickname, Height, Weight and MenstrualCycle strings with
 * the inherited credentials.
 */
package com.cybetix.model.bean;

public class MemberInfoUpdateRequest extends BaseRequest {
    private String UserName;
    
    private String Nickname;
    /**
     * Height and Weight are strings, so the caller formats numbers itself; for example, 170 is
     * passed as "170".
     */
    private String Height;
    private String Weight;
    private String MenstrualCycle;

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public void setNickname(String Nickname) {
        this.Nickname = Nickname;
    }

    public void setHeight(String Height) {
        this.Height = Height;
    }

    public void setWeight(String Weight) {
        this.Weight = Weight;
    }

    public void setMenstrualCycle(String MenstrualCycle) {
        this.MenstrualCycle = MenstrualCycle;
    }
}
