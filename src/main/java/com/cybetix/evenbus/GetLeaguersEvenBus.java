/*
 * Holds one LeaguerListJsonResult in a mutable field with a getter and setter. The field is null
 * until setLeaguerListJsonResult stores it.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.LeaguerListJsonResult;

public class GetLeaguersEvenBus {
    private LeaguerListJsonResult leaguerListJsonResult;

    public LeaguerListJsonResult getLeaguerListJsonResult() {
        return leaguerListJsonResult;
    }

    public void setLeaguerListJsonResult(LeaguerListJsonResult leaguerListJsonResult) {
        this.leaguerListJsonResult = leaguerListJsonResult;
    }
}
