/*
 * Declares adding, deleting, listing and editing leaguers, each posting a body string and
 * answering through a StringCallback.
 */
package com.cybetix.model.server;

import com.zhy.http.okhttp.callback.StringCallback;

public interface ILeaguerServer {

    void addLeaguer(String data, StringCallback callback);
    void deleteLeaguer(String data, StringCallback callback);
    void getLeaguers(String data, StringCallback callback);
    void editLeaguer(String data, StringCallback callback);
}
