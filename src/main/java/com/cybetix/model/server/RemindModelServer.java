/*
 * Sends remind requests to the remote server. Each of the four methods posts the given string as
 * the body to its own endpoint under MyConstants.HOST's /Data path and routes the response to the
 * StringCallback. A single instance comes from getInstance, and since it holds no per-request
 * state, the methods are independent of call order.
 */
package com.cybetix.model.server;

import com.cybetix.common.MyConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class RemindModelServer implements IRemindServer {

    /**
     * Set once by getInstance and shared afterwards.
     */
    public static RemindModelServer instance;

    private final static String addRemindUrl = MyConstants.HOST + "/Data/RemindUploadJson.aspx";
    private final static String deleteRemindUrl = MyConstants.HOST + "/Data/RemindDeleteJson.aspx";
    private final static String updateRemindUrl = MyConstants.HOST + "/Data/RemindUpdateJson.aspx";
    private final static String getRemindsUrl = MyConstants.HOST + "/Data/RemindDownJson.aspx";

    private RemindModelServer(){}

    /**
     * synchronized so two threads on the first call still end up with one object.
     */
    public static synchronized RemindModelServer getInstance(){
        if(instance == null){
            instance = new RemindModelServer();
        }
        return instance;
    }

    @Override
    public void uploadRemind(String data, StringCallback callback) {
        // uploadRemind posts to addRemindUrl; the names differ, but this is the upload endpoint.
        OkHttpUtils.postString()
                .url(addRemindUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void deleteRemind(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(deleteRemindUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void updateRemind(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(updateRemindUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void getReminds(String data, StringCallback callback) {
        // Fetching also goes through a POST, with the query parameters carried in the body string.
        OkHttpUtils.postString()
                .url(getRemindsUrl)
                .content(data)
                .build()
                .execute(callback);
    }
}
