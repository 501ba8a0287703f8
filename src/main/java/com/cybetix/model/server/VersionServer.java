/*
 * Asks the remote server for version data: getVersion posts the caller's string to a single fixed
 * URL under MyConstants.HOST, and the StringCallback receives the reply. A single instance is
 * created lazily through getInstance.
 */
package com.cybetix.model.server;

import com.cybetix.common.MyConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class VersionServer implements IVersionServer {

    public static VersionServer instance;

    private final static String versionUrl = MyConstants.HOST + "/Data/GetVersionJson.aspx";

    private VersionServer(){}

    public static synchronized VersionServer getInstance(){
        // With no braces, only the assignment is conditional; the return always runs.
        if(instance == null)
            instance = new VersionServer();
        return instance;
    }

    @Override
    public void getVersion(String data, StringCallback callback) {
        // The request body is the caller's string, passed through as is.
        OkHttpUtils.postString()
                .url(versionUrl)
                .content(data)
                .build()
                .execute(callback);
    }
}
