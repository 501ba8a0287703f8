/*
 * Sends temperature requests to the remote server. Each of five methods posts the caller's string
 * as the body to a fixed /Data endpoint under MyConstants.HOST and passes the outcome to the
 * StringCallback. Uploads and the four queries share one lazily made instance from getInstance and
 * keep no state between calls, so any order works.
 */
package com.cybetix.model.server;

import com.cybetix.common.MyConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class TemperatureServer implements ITemperatureServer {

    /**
     * Assigned by the first getInstance call and reused by every later one.
     */
    public static TemperatureServer instance;

    private final static String uploadTemperatureUrl = MyConstants.HOST + "/Data/DataUploadJson.aspx";
    private final static String getTemperatureByDayUrl = MyConstants.HOST + "/Data/DataDownJson.aspx";
    private final static String getMaxTemperatureUrl = MyConstants.HOST + "/Data/GetDaysDataJson.aspx";
    private final static String getLastTemperatureUrl = MyConstants.HOST + "/Data/GetLastDataJson.aspx";
    /**
     * Unlike the other endpoints here, this one has no Json suffix in its path.
     */
    private final static String getMaxTimeBeyondUrl = MyConstants.HOST + "/Data/TimesStatistics.aspx";

    private TemperatureServer(){}

    /**
     * synchronized so concurrent first calls produce one shared object.
     */
    public static synchronized TemperatureServer getInstance(){
        if(instance == null){
            instance = new TemperatureServer();
        }
        return instance;
    }

    @Override
    public void uploadTemperature(String data, StringCallback callback) {
        // The data string is sent unchanged; building it is the caller's job.
        OkHttpUtils.postString()
                .url(uploadTemperatureUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void getTemperatureByDay(String data, StringCallback callback) {
        // Queries use POST too, with their parameters carried in the body.
        OkHttpUtils.postString()
                .url(getTemperatureByDayUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void getMaxTemperatureList(String data, StringCallback callback) {
        // getMaxTemperatureList posts to getMaxTemperatureUrl, which is the only endpoint it uses.
        OkHttpUtils.postString()
                .url(getMaxTemperatureUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void getLastTemperature(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(getLastTemperatureUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void getMaxTimeBeyond(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(getMaxTimeBeyondUrl)
                .content(data)
                .build()
                .execute(callback);
    }
}
