/*
 * Result giving read-only MaxValue and DurationTime strings beside the inherited Status and
 * Explain.
 */
package com.cybetix.model.bean;

public class TimesStatisticsResult extends BaseResult {
    public String getMaxValue() {
        return MaxValue;
    }

    private String MaxValue;

    public String getDurationTime() {
        return DurationTime;
    }

    private String DurationTime;
}
