/*
 * Keeps the local reminds and events in step with the server once the device has a mobile or Wi-Fi
 * connection. Each broadcast rebuilds the two DAOs and the Gson instance, then walks every stored
 * remind and every stored event. Each record whose type is ADD, UPDATE or DELETE is turned into a
 * JSON request of the matching kind and sent through the server singletons. A record is only
 * marked NORMAL or deleted inside the response callback, so a failed request leaves it pending and
 * it is sent again on a later connectivity broadcast. Requests run one per record with no ordering
 * between them.
 */
package com.cybetix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.entity.Event;
import com.cybetix.entity.Remind;
import com.cybetix.model.bean.EventDeleteJsonRequest;
import com.cybetix.model.bean.EventUpdateJsonRequest;
import com.cybetix.model.bean.EventUploadJsonRequest;
import com.cybetix.model.bean.RemindDeleteJsonRequest;
import com.cybetix.model.bean.RemindUpdateJsonRequest;
import com.cybetix.model.bean.RemindUploadJsonRequest;
import com.cybetix.model.database.EventDao;
import com.cybetix.model.database.RemindDao;
import com.cybetix.model.server.EventModelServer;
import com.cybetix.model.server.RemindModelServer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Set anew at the start of each onReceive and read both by the helpers and by the response
     * callbacks that later persist results.
     */
    private RemindDao remindDao;

    private EventDao eventDao;

    /**
     * Shared serializer for the upload, update and event delete bodies.
     */
    private Gson gson;

    @Override
    public void onReceive(Context context, Intent intent) {

        // These must be assigned before the checks below, since the helper methods and their
        // callbacks use the fields directly.
        remindDao = new RemindDao(context);

        eventDao = new EventDao(context);

        gson = new Gson();

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A device may lack one of the network types, in which case its info is null
        if ((mobNetInfo != null && mobNetInfo.isConnected())
                || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            //判断提醒
            checkUploadRemind(context);
            //判断事件
            checkUpdateEvent(context);
        }

    }

    /**
     * Walks all stored reminds and sends one request per pending one. A null list means nothing is
     * sent, and a type that matches none of the three cases leaves the remind untouched.
     */
    private void checkUploadRemind(Context context) {
        List<Remind> remindList = remindDao.getAllObject();
        if (remindList != null) {
            for (final Remind r : remindList) {
                if (r.getType() != MyConstants.NORMAL) {
                    switch (r.getType()) {
                        //添加
                        case MyConstants.ADD:
                            addRemindRequest(r, context);
                            //删除
                            break;
                        case MyConstants.DELETE:
                            deleteRemindRequest(r);
                            break;
                        //修改
                        case MyConstants.UPDATE:
                            updateRemindRequest(r, context);
                            break;

                    }
                }
            }
        }
    }

    /**
     * Builds the add body from the remind's own fields plus the member ID from the user config,
     * and sends it as an upload.
     */
    private void addRemindRequest(final Remind remind, Context context) {
        RemindUploadJsonRequest remindUploadJsonRequest = new RemindUploadJsonRequest();
        remindUploadJsonRequest.setUserName(UserConfig.getMemberID(context));
        remindUploadJsonRequest.setExplain(remind.getExplain());
        remindUploadJsonRequest.setRemindGUID(remind.getRemindGUID());
        remindUploadJsonRequest.setRemindTime(remind.getRemindTime());
        remindUploadJsonRequest.setRemindWay(remind.getRemindWay());
        remindUploadJsonRequest.setRepeat(remind.getRepeat());
        remindUploadJsonRequest.setStatus(remind.getStatus());
        String json = gson.toJson(remindUploadJsonRequest);

        L.v("remindUploadJsonRequest", json);

        // The call returns at once, and the outcome arrives later in one of the two callbacks.
        RemindModelServer.getInstance().uploadRemind(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only a log line is written, so the remind keeps its ADD type and is
                // retried on the next broadcast.
                L.v("remindUploadJsonResult", e.toString());

            }

            @Override
            public void onResponse(String response, int id) {
                L.v("remindUploadJsonResult", response);

                // Any body the callback delivers counts as done; resetting to NORMAL and saving
                // keeps checkUploadRemind from sending this remind again.
                remind.setType(MyConstants.NORMAL);
                remindDao.createOrUpdateObject(remind);
            }
        });

    }

    /**
     * Same pattern as addRemindRequest, except that the user is identified by the login user ID,
     * set as the e-mail field, instead of the member ID.
     */
    private void updateRemindRequest(final Remind remind, Context context) {
        RemindUpdateJsonRequest remindUpdateJsonRequest = new RemindUpdateJsonRequest();

        remindUpdateJsonRequest.setRemindTime(remind.getRemindTime());
        remindUpdateJsonRequest.setRemindWay(remind.getRemindWay());

        remindUpdateJsonRequest.setRemindGUID(remind.getRemindGUID());

        remindUpdateJsonRequest.setExplain(remind.getExplain());
        remindUpdateJsonRequest.setUserEmail(UserConfig.getLoginUserId(context));
        remindUpdateJsonRequest.setRepeat(remind.getRepeat());
        remindUpdateJsonRequest.setStatus(remind.getStatus());

        String json = gson.toJson(remindUpdateJsonRequest);
        L.v("remindUpdateJsonRequest", json);
        RemindModelServer.getInstance().updateRemind(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("remindUpdateJsonResult", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("remindUpdateJsonResult", response);

                // Clearing the UPDATE type is what stops the remind from being re-sent on the next
                // connectivity change.
                remind.setType(MyConstants.NORMAL);
                remindDao.createOrUpdateObject(remind);
            }
        });
    }

    /**
     * A delete needs only the GUID. No user field is set, so no Context is required.
     */
    private void deleteRemindRequest(final Remind remind) {
        RemindDeleteJsonRequest remindDeleteJsonRequest = new RemindDeleteJsonRequest();
        remindDeleteJsonRequest.setRemindGUID(remind.getRemindGUID());

        String json = new Gson().toJson(remindDeleteJsonRequest);
        L.v("remindDeleteJsonRequest", json);

        RemindModelServer.getInstance().deleteRemind(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("remindDeleteJsonResult", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("remindDeleteJsonResult", response);
                // Once the server has answered, the local remind is removed, so it is never sent
                // again.
                remindDao.deleteObject(remind);
            }
        });

    }

    /**
     * Event counterpart of checkUploadRemind: the same null check, the same filter on type, and
     * the same dispatch by ADD, DELETE and UPDATE.
     */
    private void checkUpdateEvent(Context context) {
        List<Event> eventList = eventDao.getAllObject();
        if (eventList != null) {
            for (final Event e : eventList) {
                if (e.getType() != MyConstants.NORMAL) {
                    switch (e.getType()) {
                        //添加
                        case MyConstants.ADD:
                            addEventRequest(e, context);
                            //删除
                            break;
                        case MyConstants.DELETE:
                            deleteEventRequest(e);
                            break;
                        //修改
                        case MyConstants.UPDATE:
                            updateEventRequest(e, context);
                            break;

                    }
                }
            }
        }
    }

    /**
     * Sends the event's type, time, GUID and remark with the login user ID; only a response marks
     * the event NORMAL again.
     */
    private void updateEventRequest(final Event e, Context context) {
        EventUpdateJsonRequest eventUpdateJsonRequest = new EventUpdateJsonRequest();
        eventUpdateJsonRequest.setUserEmail(UserConfig.getLoginUserId(context));
        eventUpdateJsonRequest.setEventType(e.getEventType());
        eventUpdateJsonRequest.setEventTime(e.getEventTime());
        eventUpdateJsonRequest.setEventGUID(e.getEventGUID());
        eventUpdateJsonRequest.setRemark(e.getRemark());

        String json = gson.toJson(eventUpdateJsonRequest);
        L.v("eventUpdateJsonRequest", json);

        EventModelServer.getInstance().updateEvent(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception ex, int id) {
                // The event keeps its UPDATE type after an error, so the same request is built
                // again on the next broadcast.
                L.v("eventUpdateJsonResult", ex.toString());

            }

            @Override
            public void onResponse(String response, int id) {
                L.v("eventUpdateJsonResult", response);

                e.setType(MyConstants.NORMAL);
                eventDao.createOrUpdateObject(e);
            }
        });
    }

    /**
     * The upload body carries the member ID as user name, as addRemindRequest does for reminds.
     */
    private void addEventRequest(final Event event, Context context) {
        EventUploadJsonRequest eventUploadJsonRequest = new EventUploadJsonRequest();
        eventUploadJsonRequest.setEventGUID(event.getEventGUID());
        eventUploadJsonRequest.setEventTime(event.getEventTime());
        eventUploadJsonRequest.setEventType(event.getEventType());
        eventUploadJsonRequest.setRemark(event.getRemark());
        eventUploadJsonRequest.setUserName(UserConfig.getMemberID(context));

        String json = gson.toJson(eventUploadJsonRequest);
        L.v("eventUploadJsonRequest", json);

        EventModelServer.getInstance().uploadEvent(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("eventUploadJsonResult", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("eventUploadJsonResult", response);
                // The same event object that was sent is marked NORMAL and written back, so fields
                // read when the body was built are the ones persisted.
                event.setType(MyConstants.NORMAL);
                eventDao.createOrUpdateObject(event);

            }
        });
    }

    /**
     * Only the GUID is serialized; the local row stays until a response arrives.
     */
    private void deleteEventRequest(final Event event) {
        EventDeleteJsonRequest eventDeleteJsonRequest = new EventDeleteJsonRequest();
        eventDeleteJsonRequest.setEventGUID(event.getEventGUID());
        String json = gson.toJson(eventDeleteJsonRequest);
        L.v("eventDeleteJsonRequest", json);

        EventModelServer.getInstance().deleteEvent(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("eventDeleteJsonResult", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("eventDeleteJsonResult", response);
                // Once the server has answered, the local event is removed. It will not be sent again.
                eventDao.deleteObject(event);
            }
        });
    }
}
