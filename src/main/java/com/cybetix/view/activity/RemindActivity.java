/*
 * Screen that creates or edits one remind: an hour and minute picked on two wheels, a way ("fuyao"
 * or "celiang"), a repeat flag and a remark. The intent's type extra chooses add or edit mode, and
 * edit mode fills the controls from the other extras. With a network, submit and delete send JSON
 * through RemindModelServer, and each reply is parsed into BaseResult and reposted on EventBus for
 * a main-thread handler that shows a toast and closes on status "0". Without one, an offline event
 * is posted that this activity handles on a background thread by writing a Remind row through
 * RemindDao, marked ADD, UPDATE or DELETE.
 */
package com.cybetix.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.NetUtils;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.entity.Remind;
import com.cybetix.evenbus.AddEventEvenBus;
import com.cybetix.evenbus.AddRemindOfflineEvenBus;
import com.cybetix.evenbus.DeleteRemindEvenBus;
import com.cybetix.evenbus.DeleteRemindOfflineEvenBus;
import com.cybetix.evenbus.UpdateRemindEvenBus;
import com.cybetix.evenbus.UpdateRemindOfflineEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.RemindDeleteJsonRequest;
import com.cybetix.model.bean.RemindUpdateJsonRequest;
import com.cybetix.model.bean.RemindUploadJsonRequest;
import com.cybetix.model.database.RemindDao;
import com.cybetix.model.server.RemindModelServer;
import com.cybetix.view.custom.PickerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemindActivity extends BaseActivity {
    /**
     * 当前Activity模式，0为添加模式，1为编辑模式
     **/
    private int curType;

    /**
     * Values of the type extra; submit treats any value other than typeAdd as an edit, while
     * onCreate fills the screen only for typeEdit.
     */
    public static final int typeAdd = 0, typeEdit = 1;
    /**
     * Intent extra keys; REMIND_ID is read as an int, the rest as strings, with REPEAT turned into
     * a boolean by Boolean.valueOf.
     */
    public static final String type = "type",
            REMIND_ID = "REMIND_ID",
            STATUS = "STATUS",
            REMIND_GUID = "RemindGUID",
            REPEAT = "REPEAT",
            REMIND_TIME = "REMIND_TIME",
            REMIND_WAY = "REMIND_WAY",
            EXPLAIN = "EXPLAIN";

    private Gson gson;
    private Context context;
    /**
     * Shown only by the delete request and dismissed by its error callback or by
     * onDeleteRemindEvenBus.
     */
    private ProgressDialog dialog;
    /**
     * Used only by the three offline handlers to read and write the local Remind rows.
     */
    private RemindDao remindDao;

    //提醒时间，默认00:00
    private String remindTime = "00:00";

    private int mHour = 0;
    private int mMinute = 0;
    /**
     * Local row id from the REMIND_ID extra, 0 when absent as in add mode; only the offline update
     * and delete handlers use it.
     */
    private int remindId;

    /**
     * Key the server requests send for the remind: a random UUID in add mode, the REMIND_GUID
     * extra in edit mode.
     */
    private String remindGUID = "";

    //提醒方式
    private String remindWay;
    //提醒状态
    private String status = "";

    //以下是View的设置
    private TextView lblFuyao, lblCeliang;
    private TextView textTitle;
    private RadioButton rbtnFuyao, rbtnCeliang;
    private ImageView imgLeft, imgRight, imgFuyao, imgCeliang;
    private Button btnSubmit, btnDelete;
    private ToggleButton chkRepeat;
    private EditText txtRemark;
    private PickerView minutesPv, hoursPv;

    /**
     * Filled by init with "00".."23" and "00".."59", so every picker text is two digits.
     */
    private List<String> hours;
    private List<String> minutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first means no reply or offline event posted later is missed.
        EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.activity_remind);

        // Order matters: views must be found before listeners are attached, and listeners must be
        // attached before the edit-mode code below checks a radio button, so that the listener
        // fires and sets remindWay.
        findViewById();
        setListener();
        init();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing type extra falls back to add mode.
            curType = intent.getIntExtra(type, typeAdd);
            if (curType == typeAdd) {
                textTitle.setText(R.string.add_remind);
            } else if (curType == typeEdit) {
                textTitle.setText(R.string.edit_remind);
                btnDelete.setVisibility(View.VISIBLE);

                remindId = intent.getIntExtra(REMIND_ID, 0);
                status = intent.getStringExtra(STATUS);
                remindGUID = intent.getStringExtra(REMIND_GUID);
                String Repeat = intent.getStringExtra(REPEAT);
                // Boolean.valueOf ignores case and gives false for null, so "TRUE" checks the
                // toggle and a missing extra leaves it off.
                if (Boolean.valueOf(Repeat)) {
                    chkRepeat.setChecked(true);
                }
                try {
                    remindTime = intent.getStringExtra(REMIND_TIME);
                    // For "07:30" this gives mHour 7 and mMinute 30, and the pickers select "07"
                    // and "30"; a missing or malformed time throws and is caught, leaving mHour,
                    // mMinute and the pickers at their 00 defaults.
                    mHour = Integer.valueOf(remindTime.split(":")[0]);
                    mMinute = Integer.valueOf(remindTime.split(":")[1]);
                    hoursPv.setSelected(mHour < 10 ? "0" + mHour : "" + mHour);
                    minutesPv.setSelected(mMinute < 10 ? "0" + mMinute : "" + mMinute);
                } catch (Exception ex) {
                }

                int pos = 0;
                // Matching by suffix maps any way ending in "fuyao" to 1 and in "celiang" to 2;
                // any other value leaves pos 0, so no button is checked and remindWay stays "".
                if (intent.getStringExtra(REMIND_WAY).endsWith("fuyao")) {
                    pos = 1;
                } else if (intent.getStringExtra(REMIND_WAY).endsWith("celiang")) {
                    pos = 2;
                }
                switch (pos) {
                    case 1:
                        resetSelect();
                        // Checking the button also fires the listener set in setListener, which
                        // stores remindWay "fuyao"; the styling lines repeat what that listener
                        // does.
                        rbtnFuyao.setChecked(true);
                        imgFuyao.setImageResource(R.drawable.yao);
                        lblFuyao.setTextColor(getResources().getColor
                                (R.color.TextColor_orange));
                        break;
                    case 2:
                        resetSelect();
                        rbtnCeliang.setChecked(true);
                        imgCeliang.setImageResource(R.drawable
                                .navigate_thermometer_red);
                        lblCeliang.setTextColor(getResources().getColor
                                (R.color.TextColor_orange));
                        break;
                }
                // The literal text "null" is treated like a missing or empty explanation, so it is
                // never copied into the remark field.
                if (intent.getStringExtra(EXPLAIN) == null || intent.getStringExtra(EXPLAIN).equals("null") || intent.getStringExtra(EXPLAIN).isEmpty())
                    txtRemark.setText(intent.getStringExtra(""));
                else {
                    txtRemark.setText(intent.getStringExtra(EXPLAIN));
                    // Puts the cursor after the loaded remark so typing appends to it.
                    txtRemark.setSelection(txtRemark.length());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so a closed screen gets no further events.
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        gson = new Gson();
        remindDao = new RemindDao(context);

        imgRight.setVisibility(View.GONE);

        /*获取时间、分钟列表*/
        hours = new ArrayList<>();
        minutes = new ArrayList<>();

        /*获取24小时及60分钟*/
        for (int i = 0; i < 24; i++)
            hours.add(i < 10 ? "0" + i : "" + i);

        for (int i = 0; i < 60; i++)
            minutes.add(i < 10 ? "0" + i : "" + i);

        minutesPv.setData(minutes);
        // Selecting "00" on both pickers matches the default remindTime "00:00".
        minutesPv.setSelected("00");
        hoursPv.setData(hours);
        hoursPv.setSelected("00");

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
        // init runs before onCreate reads the type extra, so curType is still 0 here and a GUID is
        // generated in both modes; edit mode then replaces it with the REMIND_GUID extra.
        if (curType == typeAdd) {
            UUID uuid = UUID.randomUUID();
            remindGUID = uuid.toString();
        }

        remindWay = "";
        // Reads whatever checked state the layout starts with; later changes come through the
        // checked-change listeners.
        if (rbtnFuyao.isChecked())
            remindWay = "fuyao";
        else if (rbtnCeliang.isChecked())
            remindWay = "celiang";
    }

    private void setListener() {
        /*返回按钮事件*/
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*删除按钮事件*/
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online the server is asked to delete the remind; offline an event is posted that
                // onDeleteRemindOfflineEvenBus handles.
                if (NetUtils.isConnected(getApplicationContext()))
                    deleteRemindRequest();
                else {
                    DeleteRemindOfflineEvenBus deleteRemindOfflineEvenBus = new DeleteRemindOfflineEvenBus();
                    EventBus.getDefault().post(deleteRemindOfflineEvenBus);
                }
            }
        });

        /*提交按钮事件*/
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four paths: online add or update request, or offline add or update event handled
                // by the matching background subscriber.
                if (NetUtils.isConnected(getApplicationContext())) {
                    if (curType == typeAdd)
                        addRemindRequest();
                    else
                        updateRemindRequest();
                } else {
                    if (curType == typeAdd) {
                        AddRemindOfflineEvenBus addRemindOfflineEvenBus = new AddRemindOfflineEvenBus();
                        EventBus.getDefault().post(addRemindOfflineEvenBus);
                    } else {
                        UpdateRemindOfflineEvenBus updateRemindOfflineEvenBus = new UpdateRemindOfflineEvenBus();
                        EventBus.getDefault().post(updateRemindOfflineEvenBus);
                    }
                }
            }
        });

        /*设置时间控件选择事件*/
        hoursPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picker texts are "00".."23", so parseInt yields 0..23, and updateTime rebuilds
                // remindTime from both fields.
                mHour = Integer.parseInt(text);
                updateTime();
            }
        });

        minutesPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mMinute = Integer.parseInt(text);
                updateTime();
            }
        });

        /*服药提醒方式选择事件*/
        rbtnFuyao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored; resetSelect clears both buttons and greys both icons and
                // labels, then this button is checked again and highlighted, so the two act as one
                // single choice.
                if (isChecked) {
                    remindWay = "fuyao";
                    resetSelect();
                    rbtnFuyao.setChecked(true);
                    imgFuyao.setImageResource(R.drawable.yao);
                    lblFuyao.setTextColor(getResources().getColor(R.color.TextColor_orange));
                }
            }
        });

        /*测量提醒方式选择事件*/
        rbtnCeliang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    remindWay = "celiang";
                    resetSelect();
                    rbtnCeliang.setChecked(true);
                    imgCeliang
                            .setImageResource(R.drawable.navigate_thermometer_red);
                    lblCeliang.setTextColor(getResources().getColor(
                            R.color.TextColor_orange));
                }
            }
        });
    }

    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        rbtnFuyao = (RadioButton) findViewById(R.id.radioFuyao);
        rbtnCeliang = (RadioButton) findViewById(R.id.radioCeliang);
        lblFuyao = (TextView) findViewById(R.id.lblFuyao);
        lblCeliang = (TextView) findViewById(R.id.lblCeliang);
        imgFuyao = (ImageView) findViewById(R.id.imgFuyao);
        imgCeliang = (ImageView) findViewById(R.id.imgCeliang);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        chkRepeat = (ToggleButton) findViewById(R.id.chkRepeat);
        txtRemark = (EditText) findViewById(R.id.txtRemark);

        minutesPv = (PickerView) findViewById(R.id.minutesPv);
        hoursPv = (PickerView) findViewById(R.id.hoursPv);
    }

    /**
     * Clears both choices and restores the grey icons and dark brown labels; callers then
     * highlight the chosen one.
     */
    private void resetSelect() {
        rbtnCeliang.setChecked(false);
        rbtnFuyao.setChecked(false);

        lblCeliang.setTextColor(getResources().getColor(R.color.TextColor_dark_brown));
        lblFuyao.setTextColor(getResources().getColor(R.color.TextColor_dark_brown));
        imgFuyao.setImageResource(R.drawable.yao_grey);
        imgCeliang.setImageResource(R.drawable.navigate_thermometer_grey);
    }

    /***
     * 更新时间
     */
    private void updateTime() {
        String str_hour, str_minute;
        if (mHour < 10) {
            str_hour = "0" + mHour;
        } else {
            str_hour = "" + mHour;
        }
        if (mMinute < 10) {
            str_minute = "0" + mMinute;
        } else {
            str_minute = "" + mMinute;
        }
        remindTime = str_hour + ":" + str_minute;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddRemindEvenBus(AddEventEvenBus addEventEvenBus) {
        BaseResult baseResult = addEventEvenBus.getBaseResult();
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.save_success);
            finish();
        } else {
            T.showShort(context, baseResult.getExplain());
        }
    }

    /*创建提醒申请*/
    private void addRemindRequest() {
        RemindUploadJsonRequest remindUploadJsonRequest = new RemindUploadJsonRequest();
        // Add sends the member ID as user name, while update and the offline paths use the login
        // user id.
        remindUploadJsonRequest.setUserName(UserConfig.getMemberID(context));
        remindUploadJsonRequest.setExplain(txtRemark.getText().toString());
        remindUploadJsonRequest.setRemindGUID(remindGUID);
        remindUploadJsonRequest.setRemindTime(remindTime);
        remindUploadJsonRequest.setRemindWay(remindWay);
        // Concatenation turns the boolean into "true" or "false".
        remindUploadJsonRequest.setRepeat(chkRepeat.isChecked() + "");
        final String remindUploadJson = gson.toJson(remindUploadJsonRequest);
        L.v("remindUploadJsonRequest", remindUploadJson);
        RemindModelServer.getInstance().uploadRemind(remindUploadJson, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("remindUploadJsonResult", e.toString());
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("remindUploadJsonResult", response);
                // The reply is parsed in the HTTP callback and posted to the bus, where
                // onAddRemindEvenBus handles it on the main thread.
                BaseResult baseResult = gson.fromJson(response, BaseResult.class);
                AddEventEvenBus addEventEvenBus = new AddEventEvenBus();
                addEventEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(addEventEvenBus);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRemindEvenBus(UpdateRemindEvenBus updateRemindEvenBus) {
        BaseResult baseResult = updateRemindEvenBus.getBaseResult();
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.save_success);
            finish();
        } else
            T.showShort(context, baseResult.getExplain());
    }

    /*编辑提醒申请*/
    private void updateRemindRequest() {
        // Unlike add, update also carries the status received from the intent.
        final RemindUpdateJsonRequest remindUpdateJsonRequest = new RemindUpdateJsonRequest();
        remindUpdateJsonRequest.setRemindTime(remindTime);
        remindUpdateJsonRequest.setRemindWay(remindWay);
        remindUpdateJsonRequest.setRemindGUID(remindGUID);
        remindUpdateJsonRequest.setExplain(txtRemark.getText().toString());
        remindUpdateJsonRequest.setUserEmail(UserConfig.getLoginUserId(context));
        remindUpdateJsonRequest.setRepeat(chkRepeat.isChecked() + "");
        remindUpdateJsonRequest.setStatus(status);
        final String jsonStr = gson.toJson(remindUpdateJsonRequest);
        L.v("remindUpdateJsonRequest", jsonStr);
        RemindModelServer.getInstance().updateRemind(jsonStr, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("remindUpdateJsonResult", e.toString());
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("remindUpdateJsonResult", response);
                BaseResult baseResult = gson.fromJson(response, BaseResult.class);
                UpdateRemindEvenBus updateRemindEvenBus = new UpdateRemindEvenBus();
                updateRemindEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(updateRemindEvenBus);
            }
        });
    }

    /*无网络下更新提醒的事件处理*/
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateRemindOfflineEvenBus(UpdateRemindOfflineEvenBus updateRemindOfflineEvenBus) {
        // Runs on an EventBus background thread and builds the row from the current controls,
        // keeping the intent's row id so the stored row is replaced.
        Remind remind = new Remind();
        remind.setId(remindId);
        remind.setRemindTime(remindTime);
        remind.setStatus(status);
        remind.setRepeat(chkRepeat.isChecked() + "");
        remind.setRemindWay(remindWay);
        remind.setExplain(txtRemark.getText().toString());
        remind.setRemindGUID(remindGUID);
        remind.setUserEmail(UserConfig.getLoginUserId(context));
        // A row still waiting to be added stays an add, so the push uploads it as edited.
        Remind stored = remindDao.getObjectById(remindId);
        remind.setType(stored != null && stored.getType() == MyConstants.ADD ? MyConstants.ADD : MyConstants.UPDATE);
        remindDao.createOrUpdateObject(remind);
        finish();
    }

    /*无网络下添加提醒的事件处理*/
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddRemindOfflineEvenBus(AddRemindOfflineEvenBus addRemindOfflineEvenBus) {
        // No id is set, so the DAO receives a new row, marked ADD with the generated GUID.
        Remind remind = new Remind();
        remind.setRemindGUID(remindGUID);
        remind.setRemindTime(remindTime);
        remind.setRemindWay(remindWay);
        remind.setRepeat(chkRepeat.isChecked() + "");
        remind.setUserEmail(UserConfig.getLoginUserId(getApplicationContext()));
        // Only this path trims the remark; the online requests send it as typed.
        remind.setExplain(txtRemark.getText().toString().trim());
        // A new remind is on, as one uploaded online without a status.
        remind.setStatus("true");
        remind.setType(MyConstants.ADD);
        remindDao.createOrUpdateObject(remind);
        finish();
    }

    /*无网络下删除提醒的事件处理*/
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeleteRemindOfflineEvenBus(DeleteRemindOfflineEvenBus deleteRemindOfflineEvenBus) {
        // Loads the stored row by remindId and marks it DELETE instead of removing it, so the row
        // stays in the database with that mark.
        Remind remind = remindDao.getObjectById(remindId);
        remind.setType(MyConstants.DELETE);
        remindDao.createOrUpdateObject(remind);
        finish();
    }

    /*删除提醒*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteRemindEvenBus(DeleteRemindEvenBus deleteRemindEvenBus) {
        // Hides the dialog shown by deleteRemindRequest before the result is read.
        dialog.dismiss();
        BaseResult baseResult = deleteRemindEvenBus.getBaseResult();
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, "删除成功");
            finish();
        } else
            T.showShort(context, baseResult.getExplain());
    }

    /*删除提醒请求申请*/
    private void deleteRemindRequest() {
        // The dialog stays up until onError or onDeleteRemindEvenBus dismisses it.
        dialog.show();
        RemindDeleteJsonRequest remindDeleteJsonRequest = new RemindDeleteJsonRequest();
        remindDeleteJsonRequest.setRemindGUID(remindGUID);
        String remindDeleteJson = new Gson().toJson(remindDeleteJsonRequest);
        L.v("remindDeleteJsonRequest", remindDeleteJson);
        RemindModelServer.getInstance().deleteRemind(remindDeleteJson, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("remindDeleteJsonResult", e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("remindDeleteJsonResult", response);
                BaseResult baseResult = new Gson().fromJson(response, BaseResult.class);
                DeleteRemindEvenBus deleteRemindEvenBus = new DeleteRemindEvenBus();
                deleteRemindEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(deleteRemindEvenBus);
            }
        });
    }
}
