/*
 * Holds one TimesStatisticsResult in a mutable field with a getter and setter. The field is null
 * until setTimesStatisticsResult stores it.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.TimesStatisticsResult;

public class ShowMaxTimeBeyond {
    private TimesStatisticsResult timesStatisticsResult;

    public TimesStatisticsResult getTimesStatisticsResult() {
        return timesStatisticsResult;
    }

    public void setTimesStatisticsResult(TimesStatisticsResult timesStatisticsResult) {
        this.timesStatisticsResult = timesStatisticsResult;
    }
}
