package com.cybetix.model.bean;

import com.cybetix.entity.Temperature;

import java.util.List;

/**
 * Items here are com.cybetix.entity.Temperature, unlike DataDownJsonResult, which holds
 * TemperatureData.
 */
public class GetDaysDataJsonResult extends BaseResult {
    private List<Temperature> DataList;

    public List<Temperature> getDataList() {
        return DataList;
    }
}
