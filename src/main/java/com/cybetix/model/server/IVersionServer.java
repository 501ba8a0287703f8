/*
 * Declares the single call that requests version data from the server.
 */
package com.cybetix.model.server;

import com.zhy.http.okhttp.callback.StringCallback;

public interface IVersionServer {

    void getVersion(String data, StringCallback callback);
}
