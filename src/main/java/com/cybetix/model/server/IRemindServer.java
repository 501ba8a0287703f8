/*
 * Declares the remind calls for upload, delete, update and fetch, each sending a body string and
 * replying via StringCallback.
 */
package com.cybetix.model.server;

import com.zhy.http.okhttp.callback.StringCallback;

public interface IRemindServer {

    void uploadRemind(String data, StringCallback callback);
    void deleteRemind(String data, StringCallback callback);
    void updateRemind(String data, StringCallback callback);
    void getReminds(String data, StringCallback callback);
}
