/*
 * Carries leaguer requests to the remote server. Each method posts the caller's string as the
 * request body to one fixed endpoint under MyConstants.HOST's /User path, and the StringCallback
 * receives the response or failure. getInstance creates a single shared object on first use, and
 * because it keeps no request state, calls may come in any order.
 */
package com.cybetix.model.server;

import com.cybetix.common.MyConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class LeaguerServer implements ILeaguerServer {

    /**
     * Created on the first getInstance call and then reused.
     */
    public static LeaguerServer instance;

    private final static String addLeaguerUrl = MyConstants.HOST + "/User/LeaguerAddJson.aspx";
    private final static String deleteLeaguerUrl = MyConstants.HOST + "/User/LeaguerDeleteJson.aspx";
    private final static String getLeaguersUrl = MyConstants.HOST + "/User/LeaguerListJson.aspx";
    private final static String editLeaguerUrl = MyConstants.HOST + "/User/LeaguerEditJson.aspx";

    private LeaguerServer(){}

    /**
     * synchronized so concurrent first calls cannot build two objects.
     */
    public static synchronized LeaguerServer getInstance(){
        if(instance == null){
            instance = new LeaguerServer();
        }
        return instance;
    }

    @Override
    public void addLeaguer(String data, StringCallback callback) {
        // The body goes out exactly as given; the caller is responsible for its format.
        OkHttpUtils.postString()
                .url(addLeaguerUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void deleteLeaguer(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(deleteLeaguerUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void getLeaguers(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(getLeaguersUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void editLeaguer(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(editLeaguerUrl)
                .content(data)
                .build()
                .execute(callback);
    }

}
