/*
 * Holds one RegistResult in a mutable field with a getter and setter, null until it is set.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.RegistResult;

public class RegistEvenBus {
    private RegistResult registResult;

    public RegistResult getRegistResult() {
        return registResult;
    }

    public void setRegistResult(RegistResult registResult) {
        this.registResult = registResult;
    }
}
