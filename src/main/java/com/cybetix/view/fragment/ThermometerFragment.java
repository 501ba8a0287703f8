/*
 * Shows the latest body temperature on a DiscView dial, together with the server's maximum value
 * and its duration. Readings come from Bluetooth through ShowTemperatureEvenBus while
 * MyConstants.BLUETOOTH_CONNECT is set. Otherwise the server's last record is polled every 5 s and
 * used only if it is less than 10 s old. A Timer created in init runs both polls on its own
 * thread, and each network callback posts an event whose MAIN-mode handler touches the views. The
 * temperature field is shared by both paths and drawn by showWendu. unitType is static, so the
 * chosen unit is shared by every instance. onDestroy cancels the timer, closes the Bluetooth GATT
 * connection and stops BlueToothService.
 */
package com.cybetix.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybetix.bluetooth.BlueToothService;
import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.NetUtils;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.BlueToothConnectEvenBus;
import com.cybetix.evenbus.GetLastTemperatureEvenBus;
import com.cybetix.evenbus.ShowMaxTimeBeyond;
import com.cybetix.evenbus.ShowTemperatureEvenBus;
import com.cybetix.model.bean.GetLastDataJsonRequest;
import com.cybetix.model.bean.GetLastDataJsonResult;
import com.cybetix.model.bean.TimesStatisticsRequest;
import com.cybetix.model.bean.TimesStatisticsResult;
import com.cybetix.model.server.TemperatureServer;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.custom.DiscView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @类描述 温度计Fragment
 */

public class ThermometerFragment extends BaseFragment {

    private View rootView;
    private DiscView discView;
    private TextView textMaxValue;//最高值
    private TextView textMaxTime;//时间
    private ImageView imgUnit;
    private TextView textTimeUnit;

    /**
     * Dial position from 0 to 100, computed in showWendu.
     */
    private double progress = 0;//进度
    /**
     * Kept in Celsius as text; Fahrenheit is derived only when drawing.
     */
    private String temperature = "0";//最新的温度值
    public static final int DEGREE_TYPE = 0;//摄氏度
    public static final int FAHRENHEIT_TYPE = 1;//华氏度
    /**
     * Static, so the unit outlives the fragment and is shared with any other instance.
     */
    public static int unitType = DEGREE_TYPE;//单位

    /**
     * Poll periods in milliseconds for the last-record request and the max-statistics request.
     */
    private int getTemperatureTime = 5000;
    private int getMaxBeyondTime = 10000;

    private Timer timer;
    private Gson gson;

    public ThermometerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView; a reused rootView is detached from its old
        // parent first.
        EventBus.getDefault().register(this);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_thermometer, container, false);
            findViewById(rootView);
            setClickListener();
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
        gson = new Gson();
        // Only called from init, which runs once per instance, so each instance starts a single
        // Timer.
        getTask();
    }

    private void findViewById(View rootView) {
        discView = (DiscView) rootView.findViewById(R.id.disc_view);
        imgUnit = (ImageView) rootView.findViewById(R.id.imgUnit);
        textMaxValue = (TextView) rootView.findViewById(R.id.textMaxValue);
        textMaxTime = (TextView) rootView.findViewById(R.id.textMaxTime);
        textTimeUnit = (TextView) rootView.findViewById(R.id.textTimeUnit);
    }

    private void setClickListener() {
        imgUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two units and swaps the button image to match.
                if (unitType == DEGREE_TYPE) {
                    unitType = FAHRENHEIT_TYPE;
                    imgUnit.setImageResource(R.drawable.f);
                } else if (unitType == FAHRENHEIT_TYPE) {
                    unitType = DEGREE_TYPE;
                    imgUnit.setImageResource(R.drawable.c);
                }

                // The disc's unit follows the flag and converts the value it shows; while
                // Bluetooth is connected the value is redrawn from the reading.
                discView.changeUnit();
                if (MyConstants.BLUETOOTH_CONNECT) {
                    //刷新当前数据
                    showWendu();
                }
            }
        });
    }

    private void getTask() {
        // TimerTask.run executes on the timer's thread. If an exception is thrown, for example
        // when getActivity() returns null after detaching, the catch skips that tick and the
        // schedule goes on.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Starts at once and repeats every 5000 ms, but only polls the server when no
                    // Bluetooth device is connected.
                    if (!MyConstants.BLUETOOTH_CONNECT &&
                            NetUtils.isConnected(getActivity().getApplicationContext())) {
                        getLastDataJsonRequest();
                    }
                } catch (Exception e) {

                }
            }
        }, 0, getTemperatureTime);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Starts at once and repeats every 10000 ms, but only while Bluetooth is
                    // connected, the reverse of the task above.
                    if (MyConstants.BLUETOOTH_CONNECT &&
                            NetUtils.isConnected(getActivity().getApplicationContext())) {
                        getMaxTimeBeyond();
                    }
                } catch (Exception e) {

                }
            }
        }, 0, getMaxBeyondTime);
    }

    //region 显示温度值
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTemperatureEvenBus(ShowTemperatureEvenBus showTemperatureEvenBus) {
        // Readings that arrive while not connected are ignored and do not overwrite temperature.
        if (MyConstants.BLUETOOTH_CONNECT) {
            temperature = showTemperatureEvenBus.getTemperature();
            showWendu();
        }
    }
    //endregion

    //region 更新设备连接状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlueToothConnectEvenBus(BlueToothConnectEvenBus blueToothConnectEvenBus) {
        if (blueToothConnectEvenBus.isSuccess()) {
            T.showShort(getActivity().getApplicationContext(), R.string.connect_success);
        } else {
            T.showShort(getActivity().getApplicationContext(), R.string.connect_fail);
        }
        // After either result a reading of "0" is posted. It only redraws when connected, where
        // showWendu then shows "-2".
        ShowTemperatureEvenBus showTemperatureEvenBus = new ShowTemperatureEvenBus();
        showTemperatureEvenBus.setTemperature("0");
        EventBus.getDefault().post(showTemperatureEvenBus);
    }
    //endregion

    private void showWendu() {
        // Each 0.07 degree above 35 is one percent of the dial. For example, 37.1 gives about 2.1
        // / 0.07 = 30, and setValue gets (30 / 100) × 360 = 108 degrees; 42 fills about the whole
        // circle.
        if (Double.parseDouble(temperature) > 35) {
            progress = Math.floor((Double.parseDouble(temperature) - 35) / 0.07);
            if (unitType == DEGREE_TYPE) {
                discView.setContentValueText(temperature);
            } else if (unitType == FAHRENHEIT_TYPE) {
                // Converts the Celsius value for display only, for example 37.0 × 1.8 + 32 gives
                // "98.60".
                String fahrenheit = new DecimalFormat("0.00").format(Double.parseDouble(temperature) * 1.8 + 32);
                discView.setContentValueText(fahrenheit);
            }
            discView.setValue((int) ((progress / 100) * (360)));
        } else {
            // At or below 35 the dial value is not changed. An exact 0 shows "-2" and any other
            // value shows "-1".
            if (Double.parseDouble(temperature) == 0) {
                progress = 1;
                discView.setContentValueText("-2");
            } else {
                progress = 1;
                discView.setContentValueText("-1");
            }
        }
        // Forces the disc to redraw with the text and value just set.
        discView.invalidate();
    }

    //region 获取最新的温度记录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLastTemperatureEvenBus(GetLastTemperatureEvenBus getLastTemperatureEvenBus) {
        // The network callback has already stored the new value in temperature before posting this
        // event.
        showWendu();
    }

    private void getLastDataJsonRequest() {
        GetLastDataJsonRequest getLastDataJsonRequest = new GetLastDataJsonRequest();
        // Both the leaguer number and the member ID identify whose last record is fetched.
        getLastDataJsonRequest.setLeaguerNo(UserConfig.getLeaguerNo(getActivity().getApplicationContext()));
        getLastDataJsonRequest.setUserName(UserConfig.getMemberID(getActivity().getApplicationContext()));
        String json = gson.toJson(getLastDataJsonRequest);
        L.v("getLastDataJsonRequest", json);
        TemperatureServer.getInstance().getLastTemperature(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("getLastDataJsonResult", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("getLastDataJsonResult", response);
                GetLastDataJsonResult getLastDataJsonResult = gson.fromJson(response, GetLastDataJsonResult.class);
                String str_date = getLastDataJsonResult.getTempTimes();
                // The server time is read in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                try {
                    // An empty timestamp means no record, and the display is left unchanged.
                    if (!str_date.isEmpty()) {
                        Date d = sdf.parse(str_date);
                        // Only a record under 10 s old is shown; for example, one stamped 12:00:00
                        // and read at 12:00:07 is 7000 ms old and is used.
                        if ((System.currentTimeMillis() - d.getTime()) < 10000) {
                            temperature = getLastDataJsonResult.getTempValue();
                            GetLastTemperatureEvenBus getLastTemperatureEvenBus = new GetLastTemperatureEvenBus();
                            EventBus.getDefault().post(getLastTemperatureEvenBus);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //endregion

    //region 获取最高值温度值记录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMaxTimeBeyond(ShowMaxTimeBeyond showMaxTimeBeyond) {
        TimesStatisticsResult timesStatisticsResult = showMaxTimeBeyond.getTimesStatisticsResult();
        // A null or empty maximum shows the no-data texts and hides the unit label.
        if (timesStatisticsResult.getMaxValue() == null || timesStatisticsResult.getMaxValue().isEmpty()) {
            textTimeUnit.setVisibility(View.GONE);
            textMaxTime.setText(getString(R.string.nodata_time));
            textMaxValue.setText(getString(R.string.nodata_temperature));
        } else {
            // The duration is divided by 60 and by 3600. For example, 45 shows small_minute, 90
            // shows "1.50" minutes, and 7200 shows "2.00" hours.
            double maxTime = Double.parseDouble(timesStatisticsResult.getDurationTime());
            if ((maxTime / 60) < 1) {
                textTimeUnit.setVisibility(View.GONE);
                textMaxTime.setText(R.string.small_minute);
            } else if ((maxTime / 3600) < 1) {
                textTimeUnit.setVisibility(View.VISIBLE);
                textTimeUnit.setText(R.string.minute);
                textMaxTime.setText(new DecimalFormat("#.00").format(maxTime / 60));
            } else {
                textTimeUnit.setVisibility(View.VISIBLE);
                textTimeUnit.setText(R.string.hour);
                textMaxTime.setText(new DecimalFormat("#.00").format(maxTime / 3600));
            }
            textMaxValue.setText(timesStatisticsResult.getMaxValue());
        }
    }

    private void getMaxTimeBeyond() {
        TimesStatisticsRequest timesStatisticsRequest = new TimesStatisticsRequest();
        timesStatisticsRequest.setUserName(UserConfig.getMemberID(getActivity().getApplicationContext()));
        timesStatisticsRequest.setLeaguerNo(UserConfig.getLeaguerNo(getActivity().getApplicationContext()));
        String json = gson.toJson(timesStatisticsRequest);
        L.v("timesStatisticsRequest", json);
        TemperatureServer.getInstance().getMaxTimeBeyond(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("timesStatisticsResult", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("timesStatisticsResult", response);
                // Handed over as an event so the views are only changed in the MAIN-mode handler.
                TimesStatisticsResult timesStatisticsResult = gson.fromJson(response, TimesStatisticsResult.class);
                ShowMaxTimeBeyond showMaxTimeBeyond = new ShowMaxTimeBeyond();
                showMaxTimeBeyond.setTimesStatisticsResult(timesStatisticsResult);
                EventBus.getDefault().post(showMaxTimeBeyond);
            }
        });
    }
    //endregion

    @Override
    public void onStart() {
        super.onStart();
        // Fetches the statistics once on every start, whether or not Bluetooth is connected, ahead
        // of the timer's next tick.
        getMaxTimeBeyond();
        if (!MyConstants.BLUETOOTH_CONNECT) {
            // Without a device, the dial starts on the same "-2" text that showWendu uses for a
            // zero reading.
            discView.setContentValueText("-2");
            discView.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment restored detached has made no view and so no timer.
        if (timer != null) {
            timer.cancel();
        }
        // The GATT connection is only closed while connecting or connected; a null holder is
        // skipped.
        if (MyConstants.LITEBLUETOOTH != null && MyConstants.LITEBLUETOOTH.isConnectingOrConnected()) {
            MyConstants.LITEBLUETOOTH.closeBluetoothGatt();
        }
        // The service is stopped through the application context, like the other calls in this
        // fragment.
        Intent intent = new Intent(getActivity().getApplicationContext(), BlueToothService.class);
        getActivity().getApplicationContext().stopService(intent);
        MainNewActivity.currFragTag = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // currFragTag names this fragment while it is resumed and is cleared to null in onDestroy.
        MainNewActivity.currFragTag = getString(R.string.thermometer);
    }
}
