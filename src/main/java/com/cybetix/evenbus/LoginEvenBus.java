/*
 * Holds one LoginJsonResult in a mutable field with a getter and setter, null until it is set.
 */
package com.cybetix.evenbus;

import com.cybetix.model.bean.LoginJsonResult;

public class LoginEvenBus {
    private LoginJsonResult loginJsonResult;

    public LoginJsonResult getLoginJsonResult() {
        return loginJsonResult;
    }

    public void setLoginJsonResult(LoginJsonResult loginJsonResult) {
        this.loginJsonResult = loginJsonResult;
    }
}
