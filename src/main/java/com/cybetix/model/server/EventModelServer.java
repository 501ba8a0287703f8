/*
 * Sends event requests to the remote server. Each of the four methods posts the caller's string
 * unchanged as the body of a POST to its own fixed URL under MyConstants.HOST, then hands the
 * reply or error to the given StringCallback. One instance is created lazily by getInstance and
 * holds no per-call state, so the calls need no particular order.
 */
package com.cybetix.model.server;

import com.cybetix.common.MyConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class EventModelServer implements IEventModelServer {

    /**
     * Filled by the first getInstance call and returned by every later one.
     */
    public static EventModelServer instance;

    private final static String uploadEventUrl = MyConstants.HOST + "/Data/EventUploadJson.aspx";
    private final static String deleteEventUrl = MyConstants.HOST + "/Data/EventDeleteJson.aspx";
    private final static String updateEventUrl = MyConstants.HOST + "/Data/EventUpdateJson.aspx";
    private final static String getEventsUrl = MyConstants.HOST + "/Data/EventOfDay.aspx";

    private EventModelServer(){}


    /**
     * Being synchronized keeps two threads arriving together from each building an instance.
     */
    public static synchronized EventModelServer getInstance(){
        if(instance == null){
            instance = new EventModelServer();
        }
        return instance;
    }

    @Override
    public void uploadEvent(String data, StringCallback callback) {
        // The data string must already be in the form the endpoint expects, because nothing here
        // encodes it.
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
