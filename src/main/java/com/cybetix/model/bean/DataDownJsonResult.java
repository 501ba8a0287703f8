/*
 * Result carrying a Days string and a list of TemperatureData entries, both read-only, plus the
 * inherited Status and Explain.
 */
package com.cybetix.model.bean;

import java.util.List;

public class DataDownJsonResult extends BaseResult {
    private String Days;

    public String getDays() {
        return Days;
    }

    private List<TemperatureData> DataList;

    public List<TemperatureData> getDataList() {
        return DataList;
    }

}
