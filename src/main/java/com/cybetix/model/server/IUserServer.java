/*
 * Declares seven account calls, from feedback and login through password changes to
 * sendMobileCode, each posting a body string and passing the server reply to a StringCallback.
 */
package com.cybetix.model.server;

import com.zhy.http.okhttp.callback.StringCallback;

public interface IUserServer {

    void feedback(String data, StringCallback callback);
    void login(String data, StringCallback callback);
    void regist(String data, StringCallback callback);
    void changePassword(String data, StringCallback callback);
    void changeInfo(String data, StringCallback callback);
    void resetPassword(String data, StringCallback callback);
    void sendMobileCode(String data, StringCallback callback);
}
