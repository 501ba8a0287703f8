/*
 * Record of one entry in LeaguerListJsonResult: LeaguerNo, nickname, birthday, sex, height,
 * weight, blood type and creation time, all held as strings.
 */
package com.cybetix.model.bean;

public class LeaguerData {
    public String getLeaguerNo() {
        return LeaguerNo;
    }

    private String LeaguerNo;

    public String getNickname() {
        return Nickname;
    }

    private String Nickname;

    public String getBirthday() {
        return Birthday;
    }

    /**
     * Birthday is the only field here with a setter, so a caller can change it on a received
     * record while the rest stay as delivered.
     */
    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    private String Birthday;

    public String getSex() {
        return Sex;
    }

    private String Sex;

    public String getHeight() {
        return Height;
    }

    private String Height;

    public String getWeight() {
        return Weight;
    }

    private String Weight;

    public String getBloodType() {
        return BloodType;
    }

    private String BloodType;

    public String getCreateTime() {
        return CreateTime;
    }

    private String CreateTime;

}
