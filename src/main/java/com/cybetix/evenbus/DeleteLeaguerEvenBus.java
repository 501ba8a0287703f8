/*
 * Holds one BaseResult in a mutable field, which is null until setBaseResult stores it.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.BaseResult;

public class DeleteLeaguerEvenBus {
    private BaseResult baseResult;

    public BaseResult getBaseResult() {
        return baseResult;
    }

    public void setBaseResult(BaseResult baseResult) {
        this.baseResult = baseResult;
    }
}
