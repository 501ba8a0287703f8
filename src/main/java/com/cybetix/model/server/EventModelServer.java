package com.cybetix.model.server;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class EventModelServer implements IEventModelServer {

    public static EventModelServer instance;

    private final static String uploadEventUrl = "http://server.example/Data/EventUploadJson.aspx";
    private final static String deleteEventUrl = "http://server.example/Data/EventDeleteJson.aspx";
    private final static String updateEventUrl = "http://server.example/Data/EventUpdateJson.aspx";
    private final static String getEventsUrl = "http://server.example/Data/EventOfDay.aspx";

    private EventModelServer(){}


    public static synchronized EventModelServer getInstance(){
        if(instance == null){
            instance = new EventModelServer();
        }
        return instance;
    }

    @Override
    public void uploadEvent(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(uploadEventUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void deleteEvent(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(deleteEventUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void updateEvent(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(updateEventUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void getEvents(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(getEventsUrl)
                .content(data)
                .build()
                .execute(callback);
    }
}
