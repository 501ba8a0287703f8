/*
 * Holds one day's temperature record as three strings. HasEvent has a getter here but no setter.
 */
package com.cybetix.entity;

/**
 * 每日温度.
 */
public class Temperature {
    private String HasEvent;
    private String TempValue;

    public String getHasEvent() {
        return HasEvent;
    }

    public String getTempValue() {
        return TempValue;
    }

    public void setTempValue(String tempValue) {
        TempValue = tempValue;
    }

    public String getTempDate() {
        return TempDate;
    }

    public void setTempDate(String tempDate) {
        TempDate = tempDate;
    }

    private String TempDate;
}
