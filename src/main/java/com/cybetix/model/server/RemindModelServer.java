package com.cybetix.model.server;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class RemindModelServer implements IRemindServer {

    public static RemindModelServer instance;

    private final static String addRemindUrl = "http://server.example/Data/RemindUploadJson.aspx";
    private final static String deleteRemindUrl = "http://server.example/Data/RemindDeleteJson.aspx";
    private final static String updateRemindUrl = "http://server.example/Data/RemindUpdateJson.aspx";
    private final static String getRemindsUrl = "http://server.example/Data/RemindDownJson.aspx";

    private RemindModelServer(){}

    public static synchronized RemindModelServer getInstance(){
        if(instance == null){
            instance = new RemindModelServer();
        }
        return instance;
    }

    @Override
    public void uploadRemind(String data, StringCallback callback) {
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
        OkHttpUtils.postString()
                .url(getRemindsUrl)
                .content(data)
                .build()
                .execute(callback);
    }
}
