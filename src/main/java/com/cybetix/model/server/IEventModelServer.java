/*
 * Declares four event calls, each sending a request body string and receiving the server's reply
 * through a StringCallback.
 */
package com.cybetix.model.server;

import com.zhy.http.okhttp.callback.StringCallback;

public interface IEventModelServer {

    void uploadEvent(String data, StringCallback callback);
    void deleteEvent(String data, StringCallback callback);
    void updateEvent(String data, StringCallback callback);
    void getEvents(String data, StringCallback callback);
}
