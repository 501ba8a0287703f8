/*
 * Gathers a new member's name, birthday, sex, height, weight, blood type, user name and data
 * source as strings on top of BaseRequest; LeaguerEditJsonRequest extends it with a member number.
 */
package com.cybetix.model.bean;

/**
 * 添加成员. Setters store values as given.
 */
public class LeaguerAddJsonRequest extends BaseRequest {
    private String Name;
    private String Birthday;
    private String Sex;
    /**
     * Height and weight are strings, so callers format the numbers themselves and nothing here
     * checks them.
     */
    private String Height;
    private String Weight;
    private String BloodType;
    private String UserName;
    private String DataSource;

    public void setName(String name) {
        this.Name = name;
    }

    public void setBirthday(String birthday) {
        this.Birthday = birthday;
    }

    public void setSex(String sex) {
        this.Sex = sex;
    }

    public void setHeight(String height) {
        this.Height = height;
    }

    public void setWeight(String weight) {
        this.Weight = weight;
    }

    public void setBloodType(String bloodType) {
        this.BloodType = bloodType;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public void setDataSource(String dataSource) {
        this.DataSource = dataSource;
    }
}
