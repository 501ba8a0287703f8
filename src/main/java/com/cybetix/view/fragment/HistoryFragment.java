/*
 * Shows the selected day's temperature readings as a line chart and that day's events as a
 * clickable list, loading both from the server when a network is available and only the events,
 * from a local table, otherwise. Requests start in onStart; their network callbacks only parse the
 * JSON and post the result on EventBus, and MAIN-mode subscribers in this class then update the
 * shared lists, adapter and chart on the main thread. A successful event download is copied into
 * the local table, which the offline path reads back. The fragment registers with EventBus in
 * onCreateView and unregisters in onDestroyView, so results posted outside that span do not reach
 * it.
 */
package com.cybetix.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.NetUtils;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.entity.Event;
import com.cybetix.evenbus.GetEventOfflineEvenBus;
import com.cybetix.evenbus.GetEventsEvenBus;
import com.cybetix.evenbus.GetTemperatureByDayEvenBus;
import com.cybetix.evenbus.RefreshEventsEvenBus;
import com.cybetix.evenbus.ResetEventsLocalEvenBus;
import com.cybetix.model.bean.DataDownJsonRequest;
import com.cybetix.model.bean.DataDownJsonResult;
import com.cybetix.model.bean.EventData;
import com.cybetix.model.bean.EventDownJsonRequest;
import com.cybetix.model.bean.EventDownJsonResult;
import com.cybetix.model.bean.TemperatureData;
import com.cybetix.model.database.EventDao;
import com.cybetix.model.server.EventModelServer;
import com.cybetix.model.server.TemperatureServer;
import com.cybetix.view.activity.EventActivity;
import com.cybetix.view.activity.LeaguerManageActivity;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.adapter.CommonAdapter;
import com.cybetix.view.adapter.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends BaseFragment {

    /**
     * Kept across view destruction, so a later onCreateView reuses the same view tree and the
     * setup steps run once per fragment instance.
     */
    private View rootView;

    private LinearLayout layAdd;
    private ListView listEvent;
    private LineChartView chart;
    private LineChartData data;
    /**
     * These three lists are index-aligned: entry i of each belongs to the same reading, and each
     * temperature list holds null where that reading belongs to the other line.
     */
    private List<Float> temperatureNormalValue;    // y轴的数据(正常点)
    private List<Float> temperatureExceptionValue; // y轴的数据(异常点)
    private List<Float> timeValues;// x轴的数据
    private List<Line> lines;// 线的集合
    /**
     * Rebuilt from the aligned lists on every setLayout call.
     */
    private List<PointValue> normalValues, exceptionValues;// 坐标点集合
    private Line normalLine, exceptionLine;// 折线（正常点、异常点）
    /**
     * Shared by the adapter, the row click handler and the local-table rewrite; every change to it
     * happens on the main thread and is followed by an adapter notification.
     */
    private List<Event> events;
    private BaseAdapter adapter;
    private EventDao eventDao; // 历史事件数据库访问
    /**
     * Built with the activity because a dialog needs an Activity context to show;
     * getTemperatureByDay shows it, and its error callback or the result subscriber dismisses it.
     */
    private ProgressDialog dialog;  // Progress Dialog
    private Gson gson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registered on every view creation and paired with the unregister in onDestroyView; it
        // must happen before onStart starts the requests whose results come back as posted events.
        EventBus.getDefault().register(this);

        if (rootView != null) {
            // A View can have only one parent, so the cached tree is detached from its old
            // container before being returned; adding it while still attached throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_history, container,
                    false);

            // Views must be looked up before init, because setAdapter inside init attaches the
            // adapter to listEvent.
            findViewById(rootView);

            setListener();

            init();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        temperatureExceptionValue = new ArrayList<>();
        temperatureNormalValue = new ArrayList<>();
        timeValues = new ArrayList<>();
        lines = new ArrayList<>();
        normalValues = new ArrayList<>();
        exceptionValues = new ArrayList<>();

        eventDao = new EventDao(getActivity().getApplicationContext());

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.dialog_loading));

        gson = new Gson();
        events = new ArrayList<Event>();

        setAdapter();
    }

    private void setAdapter() {
        adapter = new CommonAdapter<Event>(getActivity().getApplicationContext(),
                events, R.layout.item_event) {

            @Override
            public void convert(ViewHolder helper, Event item) {
                // This text is the fallback: an event type outside 1 to 3 keeps it and sets no
                // icon, while a non-numeric type makes parseInt throw NumberFormatException.
                String content = getString(R.string.lower_temperature);
                switch (Integer.parseInt(item.getEventType())) {
                    case 1:
                        helper.setImageResource(R.id.imgIcon, R.drawable.thermometer);
                        content = getString(R.string.lower_temperature);
                        break;
                    case 2:
                        helper.setImageResource(R.id.imgIcon, R.drawable.yao_grey);
                        content = getString(R.string.eat_drug_time);
                        break;
                    case 3:
                        helper.setImageResource(R.id.imgIcon, R.drawable.hospital_grey);
                        content = getString(R.string.hospital_visits);
                        break;
                    default:
                        break;
                }
                helper.setText(R.id.textContent, item.getEventTime() + "-" +
                        content);
            }
        };
        listEvent.setAdapter(adapter);

        listEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes the same events list the adapter shows, so these extras
                // describe the tapped row; the type goes out as an int parsed the same way as in
                // convert.
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(), EventActivity.class);
                intent.putExtra(EventActivity.type, EventActivity.typeEdit);
                intent.putExtra(EventActivity.EVENT_ID, events.get(position).getId());
                intent.putExtra(EventActivity.EVENT_GUID, events.get(position).getEventGUID());
                intent.putExtra(EventActivity.EVENT_TIME, events.get(position).getEventTime());
                intent.putExtra(EventActivity.EVENT_TYPE, Integer.parseInt(events.get(position).getEventType()));
                intent.putExtra(EventActivity.REMARK, events.get(position).getRemark());
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEventOfflineEvenBus(GetEventOfflineEvenBus evenBus) {
        // Runs on the main thread, as the list it fills is the adapter's; a null result leaves the
        // current events in place. Type 2 entries are dropped so they never show in this list.
        List<Event> localEvents = eventDao.getAllObject();
        if (localEvents != null) {
            events.clear();
            for (Event localEvent : localEvents) {
                // Entries whose getType() equals MyConstants.DELETE are skipped; every other entry
                // is shown.
                if (localEvent.getType() != MyConstants.DELETE) {
                    events.add(localEvent);
                }
            }
        }

        // The list refresh is posted separately; it notifies the adapter on the main thread.
        RefreshEventsEvenBus refreshEventsEvenBus = new RefreshEventsEvenBus();
        EventBus.getDefault().post(refreshEventsEvenBus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetEventsLocalEvenBus(ResetEventsLocalEvenBus evenBus) {
        // Clearing first makes the local table an exact copy of the server's list, so events
        // deleted remotely do not linger offline. It runs on the main thread, where events is
        // changed, so the copy is whole.
        eventDao.deleteAll();
        // Writes whatever events holds at this moment, which is the freshly downloaded list when
        // posted from onGetEventsEvenBus.
        for (Event event : events) {
            eventDao.createOrUpdateObject(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEventsEvenBus(GetEventsEvenBus evenBus) {
        EventDownJsonResult eventDownJsonResult = evenBus.getEventDownJsonResult();
        // Status "0" is the success case; any other status shows the server's explain text and
        // leaves events and the local table as they are.
        if ("0".equals(eventDownJsonResult.getStatus())) {
            List<EventData> eventDatas = eventDownJsonResult.getDataList();
            // A null data list touches neither events nor the local table.
            if (eventDatas != null) {
                events.clear();
                for (EventData eventData : eventDatas) {
                    // Each server entry is copied field by field into a new Event: GUID, remark,
                    // time, type and user email.
                    Event tempEvent = new Event();
                    tempEvent.setEventGUID(eventData.getEventGUID());
                    tempEvent.setRemark(eventData.getRemark());
                    tempEvent.setEventTime(eventData.getEventTime());
                    tempEvent.setEventType(eventData.getEventType());
                    tempEvent.setUserEmail(eventData.getUserEmail());

                    events.add(tempEvent);
                }

                adapter.notifyDataSetChanged();

                // The local table is rewritten only after a successful download.
                ResetEventsLocalEvenBus resetEventsLocalEvenBus = new ResetEventsLocalEvenBus();
                EventBus.getDefault().post(resetEventsLocalEvenBus);
            }
        } else {
            T.showShort(getActivity().getApplicationContext(),
                    eventDownJsonResult.getExplain());
        }
    }

    private void getEventsRequest() {
        // Emptied and redrawn before sending, so the previous day's events are not shown while
        // waiting or after a failure, since onError only logs.
        events.clear();
        adapter.notifyDataSetChanged();

        EventDownJsonRequest eventDownJsonRequest = new EventDownJsonRequest();
        eventDownJsonRequest.setUserName(UserConfig.getMemberID(getActivity().getApplicationContext()));
        // The event query sends only the text before the first space of the selected date, whereas
        // the temperature query sends the whole string.
        eventDownJsonRequest.setEventDate(MyConstants.CUR_SELECT_DATE.split(" ")[0]);
        String json = gson.toJson(eventDownJsonRequest);
        L.v("eventDownJsonRequest", json);
        EventModelServer.getInstance().getEvents(
                json,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.v("eventDownJsonResult", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.v("eventDownJsonResult", response);
                        // The callback only parses and posts; the MAIN-mode subscriber then
                        // changes the list and adapter on the main thread.
                        EventDownJsonResult eventDownJsonResult = gson.fromJson(response,
                                EventDownJsonResult.class);

                        GetEventsEvenBus getEventsEvenBus = new GetEventsEvenBus();
                        getEventsEvenBus.setEventDownJsonResult(eventDownJsonResult);
                        EventBus.getDefault().post(getEventsEvenBus);
                    }
                }
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEventsEvenBus(RefreshEventsEvenBus evenBus) {
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        layAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an event needs a non-empty leaguer number; without one the user is sent
                // to LeaguerManageActivity with a tip instead.
                if (!UserConfig.getLeaguerNo(getActivity().getApplicationContext()).isEmpty()) {
                    Intent intent = new Intent(getActivity(), EventActivity.class);
                    intent.putExtra(EventActivity.type, EventActivity.typeAdd);
                    getActivity().startActivity(intent);
                } else {
                    showLeaguerManage();
                }
            }
        });
    }

    private void showLeaguerManage() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), LeaguerManageActivity.class);
        getActivity().startActivity(intent);
        T.showShort(getActivity().getApplicationContext(), R.string.add_leaguer_tip);
    }

    private void findViewById(View rootView) {
        layAdd = (LinearLayout) rootView.findViewById(R.id.layAdd);
        listEvent = (ListView) rootView.findViewById(R.id.listEvent);
    }

    /**
     * Turns fractional hours into H:MM by truncating to whole minutes: 7.125 gives 427 minutes,
     * 427 / 60 = 7 hours and 427 % 60 = 7 minutes, padded to "7:07"; hours are not padded, so
     * 13.75 gives "13:45".
     */
    private String formatHours(float f) {
        StringBuilder result = new StringBuilder();
        int hours;
        int totalMinutes = (int) (f * 60);
        int endMinutes;

        hours = (int) Math.floor(totalMinutes / 60);
        endMinutes = totalMinutes % 60;

        result.append(String.valueOf(hours)).append(':');
        if (endMinutes < 10) {
            result.append('0');
        }
        result.append(String.valueOf(endMinutes));

        return result.toString();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTemperatureByDayEvenBus(GetTemperatureByDayEvenBus evenBus) {
        // Dismissed first, so the loading dialog closes on every server reply, including a failure
        // status.
        dialog.dismiss();
        DataDownJsonResult dataDownJsonResult = evenBus.getDataDownJsonResult();
        if ("0".equals(dataDownJsonResult.getStatus())) {
            List<TemperatureData> temperatureDatas = dataDownJsonResult.getDataList();
            if (temperatureDatas != null) {
                // The lists are cleared only when data arrived; a null list leaves the previous
                // values and the drawn chart untouched.
                temperatureNormalValue.clear();
                temperatureExceptionValue.clear();
                timeValues.clear();
                for (TemperatureData temperatureData : temperatureDatas) {
                    // A reading whose time fails to parse is skipped before anything is added for
                    // it, which keeps the three lists the same length.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = sdf.parse(temperatureData.getTempTimes());
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        // Time of day becomes fractional hours with seconds dropped: 14:30:59
                        // gives 14 + 30 / 60 = 14.5.
                        float hour = c.get(Calendar.HOUR_OF_DAY);
                        float minute = c.get(Calendar.MINUTE);
                        timeValues.add(hour + minute / 60);

                        // A non-numeric value throws NumberFormatException, which the catch below
                        // does not handle.
                        float value = Float.valueOf(temperatureData.getTempValue());
                        // Values strictly above 37.5 go to the exception line; exactly 37.5 counts
                        // as normal. The other line gets null, so both stay paired with timeValues.
                        if (value > 37.5) {
                            temperatureExceptionValue.add(value);
                            temperatureNormalValue.add(null);
                        } else {
                            temperatureNormalValue.add(value);
                            temperatureExceptionValue.add(null);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Redraws the chart from the rebuilt lists.
                setLayout();
            }
        } else {
            T.showShort(getActivity().getApplicationContext(),
                    dataDownJsonResult.getExplain());
        }
    }

    private void getTemperatureByDay() {
        // Stays up until onError or the result subscriber dismisses it.
        dialog.show();
        DataDownJsonRequest dataDownJsonRequest = new DataDownJsonRequest();
        dataDownJsonRequest.setUserName(UserConfig.getMemberID(getActivity().getApplicationContext()));
        // Unlike the event query, this one also sends the leaguer number and the full selected
        // date string.
        dataDownJsonRequest.setLeaguerNo(UserConfig.getLeaguerNo(getActivity().getApplicationContext()));
        dataDownJsonRequest.setDate(MyConstants.CUR_SELECT_DATE);
        String json = new Gson().toJson(dataDownJsonRequest);
        L.v("dataDownJsonRequest", json);
        TemperatureServer.getInstance().getTemperatureByDay(
                json,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.v("dataDownJsonResult", e.toString());
                        // On a network error no event is posted, so the dialog is closed and the
                        // failure shown here.
                        dialog.dismiss();
                        T.showShort(getActivity().getApplicationContext(), R.string.request_fail);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.v("dataDownJsonResult", response);
                        DataDownJsonResult dataDownJsonResult = new Gson().fromJson(response,
                                DataDownJsonResult.class);

                        GetTemperatureByDayEvenBus getTemperatureByDayEvenBus = new GetTemperatureByDayEvenBus();
                        getTemperatureByDayEvenBus.setDataDownJsonResult(dataDownJsonResult);
                        EventBus.getDefault().post(getTemperatureByDayEvenBus);
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainNewActivity.currFragTag = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While resumed, this fragment writes the history tab's text, the same text
        // BaseFragment.newInstance maps to this class, into a static field of MainNewActivity;
        // onDestroy sets it back to null.
        MainNewActivity.currFragTag = getString(R.string.history);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must be set before the temperature result reaches setLayout, which draws into it.
        chart = (LineChartView) rootView.findViewById(R.id.chart);

        // Online, both requests go out; offline, events come from the local table through a posted
        // event and the chart is not drawn.
        if (NetUtils.isConnected(getActivity().getApplicationContext())) {
            getTemperatureByDay();
            getEventsRequest();
        } else {
            GetEventOfflineEvenBus getEventOfflineEvenBus = new GetEventOfflineEvenBus();
            // onCreateView has already registered the fragment by now, so the MAIN-mode subscriber
            // receives this post.
            EventBus.getDefault().post(getEventOfflineEvenBus);
            T.showShort(getActivity().getApplicationContext(), R.string.offline);
        }
    }

    /**
     * 折线的显示
     */
    private void setLayout() {
        // Everything derived is rebuilt on each call, so repeated results do not stack extra lines
        // or points.
        lines.clear();
        normalValues.clear();
        exceptionValues.clear();

        // 创建一个点的集合
        for (int index = 0; index < temperatureExceptionValue.size(); index++) {
            // Each value sits at its own reading's time; null marks a reading of the other line.
            if (index < timeValues.size() && temperatureExceptionValue.get(index) != null) {
                exceptionValues.add(new PointValue(timeValues.get(index),
                        temperatureExceptionValue.get(index)));
            }
        }

        // Same pairing for the normal line; the index check skips a value that has no time entry.
        for (int index = 0; index < temperatureNormalValue.size(); index++) {
            if (index < timeValues.size() && temperatureNormalValue.get(index) != null) {
                normalValues.add(new PointValue(timeValues.get(index),
                        temperatureNormalValue.get(index)));
            }
        }

        // 根据点的集合画一条线
        normalLine = new Line(normalValues);
        normalLine.setColor(getResources().getColor(R.color.light_blue));
        normalLine.setCubic(true);
        normalLine.setFilled(true);
        normalLine.setHasLines(true);
        normalLine.setHasPoints(false);
        lines.add(normalLine);

        exceptionLine = new Line(exceptionValues);
        if (exceptionValues.size() > 0) {
            exceptionLine.setColor(getResources().getColor(R.color.dark_orange));
            exceptionLine.setCubic(true);
            exceptionLine.setFilled(true);
            exceptionLine.setHasLines(true);
            exceptionLine.setHasPoints(false);
            lines.add(exceptionLine);
        }

        // 将线的集合设置为折线表
        data = new LineChartData(lines);

        List<AxisValue> axisValues = new ArrayList<>();
        // X-axis labels every 0.05 hour (3 minutes) from 0 to just under 24, about 480 values,
        // each labeled through formatHours.
        for (float i = 0; i < 24; i += 0.05f) {
            AxisValue value = new AxisValue(i).setLabel(formatHours(i));
            axisValues.add(value);
        }

        // 将x,y轴都设置上
        Axis tempoAxis = new Axis(axisValues).setName(getString(R.string.moment)).setHasLines(
                true).setTextColor(ChartUtils.DEFAULT_DARKEN_COLOR);
        // 折线图是否充满X轴
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        data.setAxisXBottom(tempoAxis);

        // Y labels get "℃" appended to the number.
        Axis axisY = new Axis().setHasLines(true).setName(getString(R.string.temperature)).setFormatter(
                new SimpleAxisValueFormatter().setAppendedText("℃".toCharArray())).setTextColor(
                ChartUtils.DEFAULT_DARKEN_COLOR);  // Y轴
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        chart.setLineChartData(data);

        // Keeps the data-derived x extent but fixes the y range, since Viewport.set takes left,
        // top, right, bottom: top 43, bottom 35, so readings outside 35–43 ℃ fall outside the
        // visible area. Setting the current viewport equal to the maximum opens the chart fully
        // zoomed out, and horizontal-only zoom keeps that y range.
        Viewport v = chart.getMaximumViewport();
        v.set(v.left, 43, v.right, 35);
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        chart.setZoomType(ZoomType.HORIZONTAL);
    }
}
