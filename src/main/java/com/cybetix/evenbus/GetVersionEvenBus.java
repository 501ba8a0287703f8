/*
 * Holds one GetVersionJsonResult in a mutable field, read by getGetVersionJsonResult. The field is
 * null until setGetVersionJsonResult stores it.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.GetVersionJsonResult;

/**
 * 获取版本信息
 */
public class GetVersionEvenBus {
    private GetVersionJsonResult getVersionJsonResult;

    public GetVersionJsonResult getGetVersionJsonResult() {
        return getVersionJsonResult;
    }

    public void setGetVersionJsonResult(GetVersionJsonResult getVersionJsonResult) {
        this.getVersionJsonResult = getVersionJsonResult;
    }
}
