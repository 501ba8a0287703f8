/*
 * Holds one DataDownJsonResult in a mutable field with a getter and setter. The field is null
 * until setDataDownJsonResult stores it.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.DataDownJsonResult;

public class GetTemperatureByDayEvenBus {
    private DataDownJsonResult dataDownJsonResult;

    public DataDownJsonResult getDataDownJsonResult() {
        return dataDownJsonResult;
    }

    public void setDataDownJsonResult(DataDownJsonResult dataDownJsonResult) {
        this.dataDownJsonResult = dataDownJsonResult;
    }
}
