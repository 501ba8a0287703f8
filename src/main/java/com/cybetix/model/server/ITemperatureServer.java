/*
 * Declares five temperature calls, from uploadTemperature to getMaxTimeBeyond, each posting a body
 * string and reporting the server's reply to a StringCallback.
 */
package com.cybetix.model.server;

import com.zhy.http.okhttp.callback.StringCallback;

public interface ITemperatureServer {

    void uploadTemperature(String data, StringCallback callback);
    void getTemperatureByDay(String data, StringCallback callback);
    void getMaxTemperatureList(String data, StringCallback callback);
    void getLastTemperature(String data, StringCallback callback);
    void getMaxTimeBeyond(String data, StringCallback callback);
}
