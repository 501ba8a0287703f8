/*
 * Result holding one TempValue and its TempTimes; it is the only result class here with setters as
 * well as getters.
 */
package com.cybetix.model.bean;

public class GetLastDataJsonResult extends BaseResult {
    private String TempValue;

    public String getTempValue() {
        return TempValue;
    }

    public void setTempValue(String tempValue) {
        TempValue = tempValue;
    }

    public String getTempTimes() {
        return TempTimes;
    }

    public void setTempTimes(String tempTimes) {
        TempTimes = tempTimes;
    }

    private String TempTimes;
}
