/*
 * Holds a GetDaysDataJsonResult together with a boolean flag, each with its own getter and setter.
 * The result starts null and the flag starts false, and each keeps that value until its setter is
 * called.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.GetDaysDataJsonResult;

public class GetMaxTemperatureListEvenBus {
    private GetDaysDataJsonResult getDaysDataJsonResult;
    private boolean first;

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public GetDaysDataJsonResult getGetDaysDataJsonResult() {
        return getDaysDataJsonResult;
    }

    public void setGetDaysDataJsonResult(GetDaysDataJsonResult getDaysDataJsonResult) {
        this.getDaysDataJsonResult = getDaysDataJsonResult;
    }
}
