/*
 * Lets the user add or edit one event of three kinds: hour and minute are picked on two wheels,
 * the kind by radio button, and a remark is typed. The intent's type extra picks the mode, and
 * edit mode fills the form from the intent's extras. Online, submit and delete send JSON through
 * EventModelServer; each reply is parsed into a BaseResult and posted over EventBus to a
 * main-thread handler that closes the dialog and finishes on status "0". Offline, the click posts
 * an event instead, and a background handler writes an Event row marked for a later push.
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

import com.google.gson.Gson;
import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.NetUtils;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.entity.Event;
import com.cybetix.evenbus.AddEventEvenBus;
import com.cybetix.evenbus.AddEventOfflineEvenBus;
import com.cybetix.evenbus.DeleteEventEvenBus;
import com.cybetix.evenbus.DeleteEventOfflineEvenBus;
import com.cybetix.evenbus.UpdateEventEvenBus;
import com.cybetix.evenbus.UpdateEventOfflineEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.EventDeleteJsonRequest;
import com.cybetix.model.bean.EventUpdateJsonRequest;
import com.cybetix.model.bean.EventUploadJsonRequest;
import com.cybetix.model.database.EventDao;
import com.cybetix.model.server.EventModelServer;
import com.cybetix.view.custom.PickerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventActivity extends BaseActivity {
    /**
     * Values of the type extra. A value that is neither leaves the layout's title and a hidden
     * delete button.
     */
    public static final int typeAdd = 0;
    public static final int typeEdit = 1;

    /**
     * Intent key for the mode. It is read with typeAdd as default, so an intent without it opens
     * in add mode.
     */
    public static final String type = "type";


    /**
     * Extras an edit-mode intent is read with: EVENT_TIME as date, space and HH:mm, EVENT_TYPE as
     * 1 to 3, and EVENT_ID as the local row id, 0 when absent.
     */
    public static final String EVENT_GUID = "EventGUID";
    public static final String EVENT_TYPE = "EventType";
    public static final String EVENT_TIME = "EventTime";
    public static final String REMARK = "Remark";
    public static final String EVENT_ID = "EVENT_ID";
    private ImageView imgLeft;
    private ImageView imgRight;
    private Context context;
    private TextView textTitle;

    private PickerView minutesPv;//分钟的滚轮
    private PickerView hoursPv;//小时数的滚轮
    private RadioButton rbtnJiangwen;//降温
    private RadioButton rbtnFuyao;//服药
    private RadioButton rbtnJiuzhen;//就诊
    private TextView lblJiangwen;//降温标签
    private TextView lblFuyao;//服药标签
    private TextView lblJiuzhen;//就诊标签
    private ImageView imgJiangwen;//降温图片
    private ImageView imgFuyao;//服药图片
    private ImageView imgJiuzhen;//就诊图片
    private Button btnSubmit;//提交
    private Button btnDelete;//删除
    private EditText txtRemark;//备注
    private List<String> hours;//小时
    private List<String> minutes;//分钟
    /**
     * 1, 2 or 3 from the checked radio button, or 0 if none is checked. It goes to the server and
     * database as a string.
     */
    private int eventType; //事件类型
    /**
     * Names the event in every request: a random UUID in add mode, or the intent's value in edit
     * mode.
     */
    private String eventGUID = "";
    /**
     * Set at construction to the date part of the shared selected date (text before the first
     * space) at midnight, so an add left untouched saves 00:00 on that day.
     */
    private String eventTime = MyConstants.CUR_SELECT_DATE.split(" ")[0] + " 00:00";

    /**
     * Hour 0 to 23 and minute 0 to 59. They are parsed from the zero-padded labels the wheels
     * hold, or from the intent time in edit mode.
     */
    private int mHour = 0;
    private int mMinute = 0;
    private Gson gson;

    private ProgressDialog dialog;
    /**
     * typeAdd or typeEdit from the intent. It is assigned only after init() has run.
     */
    private int curType;
    private EventDao eventDao;
    /**
     * Local row id for the offline update and delete. It is 0 when the intent did not supply it.
     */
    private int eventID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered before any request or offline post can be made, so every reply and offline
        // event reaches this activity's subscribers.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_event);
        // Views are looked up before init and setListener use them. setListener runs before the
        // intent is read, so checking a radio button below fires its listener, and that listener
        // sets eventType.
        findViewById();
        init();
        setListener();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing type extra counts as add.
            curType = intent.getIntExtra(type, typeAdd);
            if (curType == typeAdd) {
                textTitle.setText(R.string.add_event);
            } else if (curType == typeEdit) {
                textTitle.setText(R.string.edit_event);
                btnDelete.setVisibility(View.VISIBLE);
                // Replaces the random GUID that init generated, because curType was still 0 when
                // init ran.
                eventGUID = intent.getStringExtra(EVENT_GUID);
                eventID = intent.getIntExtra(EVENT_ID, 0);
                try {
                    eventTime = intent.getStringExtra(EVENT_TIME);

                    // The time follows the date ("yyyy-MM-dd HH:mm"). Any failure here (missing
                    // extra, no space or colon, non-number) is swallowed and both pickers stay at
                    // "00". eventTime keeps the intent value until a picker fires updateTime.
                    mHour = Integer.valueOf(eventTime.split(" ")[1].split(":")[0]);
                    mMinute = Integer.valueOf(eventTime.split(" ")[1].split(":")[1]);
                    // Padding to two digits matches the labels built in init; for example, hour 9
                    // selects "09", not "9".
                    hoursPv.setSelected(mHour < 10 ? "0" + mHour : "" + mHour);
                    minutesPv.setSelected(mMinute < 10 ? "0" + mMinute : "" + mMinute);
                } catch (Exception e) {

                }

                // Any value other than 1 to 3, including the default 0, leaves the radio buttons
                // as the layout set them.
                switch (intent.getIntExtra(EVENT_TYPE, 0)) {
                    case 1://降温

                        resetSelect();
                        rbtnJiangwen.setChecked(true);
                        lblJiangwen.setTextColor(getResources().getColor(R.color.TextColor_orange));
                        imgJiangwen.setImageResource(R.drawable.navigate_thermometer_red);

                        break;
                    case 2://服药

                        resetSelect();
                        rbtnFuyao.setChecked(true);
                        lblFuyao.setTextColor(getResources().getColor(R.color.TextColor_orange));
                        imgFuyao.setImageResource(R.drawable.yao);

                        break;
                    case 3://就诊

                        resetSelect();
                        rbtnJiuzhen.setChecked(true);
                        lblJiuzhen.setTextColor(getResources().getColor(R.color.TextColor_orange));
                        imgJiuzhen.setImageResource(R.drawable.hospital_red);

                        break;

                }

                // Null, empty and the literal text "null" all leave the remark blank. Otherwise
                // the cursor is moved to the end of the restored text.
                if (intent.getStringExtra(REMARK) != null&&!intent.getStringExtra(REMARK).equals("null")&&!intent.getStringExtra(REMARK).isEmpty()) {
                    txtRemark.setText(intent.getStringExtra(REMARK));
                    txtRemark.setSelection(txtRemark.length());
                } else {
                    txtRemark.setText("");
                }


            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. After this, replies and offline posts are no
        // longer delivered to the closed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the wheels, builds the loading dialog and sets the starting GUID and kind. onCreate
     * calls it before reading the intent, so curType is always its default 0 here.
     */
    private void init() {
        gson = new Gson();
        eventDao = new EventDao(context);
        //右边的imgview隐藏
        imgRight.setVisibility(View.GONE);

        //小时，分钟数据初始化
        hours = new ArrayList<String>();
        minutes = new ArrayList<String>();

        // Builds labels "00" to "23" and "00" to "59". Every setSelected call in this class passes
        // this same padded form, so it matches an entry.
        for (int i = 0; i < 24; i++) {
            hours.add(i < 10 ? "0" + i : "" + i);
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? "0" + i : "" + i);
        }
        minutesPv.setData(minutes);
        minutesPv.setSelected("00");
        hoursPv.setData(hours);
        hoursPv.setSelected("00");

        // One dialog is reused by all three online requests. Each request's reply handler or
        // onError dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));

        // Always true when called from onCreate, so a fresh random GUID is made first even in edit
        // mode.
        if (curType ==typeAdd) {
            eventGUID = UUID.randomUUID().toString();
        }

        // Reflects the button the layout checks at start, or stays 0 if none. Later changes come
        // from the listeners.
        eventType = 0;
        if (rbtnJiangwen.isChecked()) {
            eventType = 1;
        } else if (rbtnFuyao.isChecked()) {
            eventType = 2;
        } else if (rbtnJiuzhen.isChecked()) {
            eventType = 3;
        }
    }

    private void setListener() {
        //返回事件
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each wheel updates only its own field and then rebuilds eventTime from both. Moving just
        // the minute wheel therefore keeps the hour restored in edit mode.
        minutesPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String content) {
                mMinute = Integer.parseInt(content);
                updateTime();
            }
        });
        hoursPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String content) {
                mHour = Integer.parseInt(content);
                updateTime();
            }
        });
        // The three listeners make the buttons exclusive. On a check, each stores its kind code,
        // clears and greys all three through resetSelect, re-checks itself, and turns its label
        // orange and its icon red. Unchecks, including those that resetSelect causes, fail the
        // isCheck test and do nothing.
        rbtnJiangwen.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    eventType = 1;
                    resetSelect();
                    rbtnJiangwen.setChecked(true);
                    lblJiangwen.setTextColor(getResources().getColor(R.color.TextColor_orange));
                    imgJiangwen.setImageResource(R.drawable.navigate_thermometer_red);
                }
            }
        });

        rbtnFuyao.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    eventType = 2;
                    resetSelect();
                    rbtnFuyao.setChecked(true);
                    lblFuyao.setTextColor(getResources().getColor(R.color.TextColor_orange));
                    imgFuyao.setImageResource(R.drawable.yao);
                }
            }
        });

        rbtnJiuzhen.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    eventType = 3;
                    resetSelect();
                    rbtnJiuzhen.setChecked(true);
                    lblJiuzhen.setTextColor(getResources().getColor(R.color.TextColor_orange));
                    imgJiuzhen.setImageResource(R.drawable.hospital_red);
                }
            }
        });

        // Only shown in edit mode. With no network, the delete is stored locally by
        // onDeleteEventOfflineEvenBus instead of being sent to the server.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.isConnected(getApplicationContext())) {
                    deleteEventRequest();
                } else {
                    DeleteEventOfflineEvenBus evenBus = new DeleteEventOfflineEvenBus();
                    EventBus.getDefault().post(evenBus);
                }
            }
        });

        //提交事件
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            // Network state picks server or local storage, and curType picks add or update. Each
            // offline post is handled by the matching background subscriber below, which finishes
            // the activity.
            @Override
            public void onClick(View view) {
                if (NetUtils.isConnected(getApplicationContext())) {
                    if (curType == typeAdd) {
                        addEventRequest();
                    } else {
                        updateEventRequest();
                    }
                } else {
                    if (curType == typeAdd) {
                        AddEventOfflineEvenBus evenBus = new AddEventOfflineEvenBus();
                        EventBus.getDefault().post(evenBus);
                    } else {
                        UpdateEventOfflineEvenBus evenBus = new UpdateEventOfflineEvenBus();
                        EventBus.getDefault().post(evenBus);
                    }

                }
            }
        });
    }

    /**
     * Casts each view to its type. The ids come from activity_event, set in onCreate just before
     * this call.
     */
    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        minutesPv = (PickerView) findViewById(R.id.minutesPv);
        hoursPv = (PickerView) findViewById(R.id.hoursPv);
        rbtnJiangwen = (RadioButton) findViewById(R.id.radioJiangwen);
        rbtnFuyao = (RadioButton) findViewById(R.id.radioFuyao);
        rbtnJiuzhen = (RadioButton) findViewById(R.id.radioJiuzhen);
        lblJiangwen = (TextView) findViewById(R.id.lblJiangwen);
        lblFuyao = (TextView) findViewById(R.id.lblFuyao);
        lblJiuzhen = (TextView) findViewById(R.id.lblJiuzhen);
        imgJiangwen = (ImageView) findViewById(R.id.imgJiangwen);
        imgFuyao = (ImageView) findViewById(R.id.imgFuyao);
        imgJiuzhen = (ImageView) findViewById(R.id.imgJiuzhen);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        txtRemark = (EditText) findViewById(R.id.txtRemark);
    }

    /**
     * Returns all three kinds to unchecked, with brown labels and grey icons. Callers then
     * highlight the chosen one.
     */
    private void resetSelect() {
        rbtnFuyao.setChecked(false);
        rbtnJiangwen.setChecked(false);
        rbtnJiuzhen.setChecked(false);
        lblJiangwen.setTextColor(getResources().getColor(R.color.TextColor_dark_brown));
        lblFuyao.setTextColor(getResources().getColor(R.color.TextColor_dark_brown));
        lblJiuzhen.setTextColor(getResources().getColor(R.color.TextColor_dark_brown));
        imgJiangwen.setImageResource(R.drawable.navigate_thermometer_grey);
        imgFuyao.setImageResource(R.drawable.yao_grey);
        imgJiuzhen.setImageResource(R.drawable.hospital_grey);
    }

    /**
     * 更新事件时间
     */
    private void updateTime() {
        // Pads single digits to two: mHour 9 and mMinute 5 give "09:05" after the date part.
        String str_hour, str_minute;
        if (mHour < 10)
            str_hour = "0" + mHour;
        else
            str_hour = "" + mHour;
        if (mMinute < 10)
            str_minute = "0" + mMinute;
        else
            str_minute = "" + mMinute;
        // The day comes from MyConstants.CUR_SELECT_DATE, not from the intent's EVENT_TIME. So
        // once a wheel moves, an edited event is dated on the shared selected day.
        eventTime = MyConstants.CUR_SELECT_DATE.split(" ")[0]+" "+str_hour + ":" + str_minute;
    }

    /**
     * BACKGROUND mode keeps the database write off the UI thread when posted from a click. Type 2
     * is the code this activity uses for an offline delete; add uses 1 and update 3. The row is
     * given eventID, which is 0 if the extra was absent, and the GUID the push deletes.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeleteEventOfflineEvenBus(DeleteEventOfflineEvenBus evenBus) {
        Event event = new Event();
        event.setId(eventID);
        event.setEventGUID(eventGUID);
        event.setEventTime(eventTime);
        event.setType(MyConstants.DELETE);
        eventDao.createOrUpdateObject(event);
        // Closes the form once the row is written. No message is shown for an offline delete.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEventEvenBus(DeleteEventEvenBus evenBus) {
        // Dismissed first, so the dialog closes on success and failure alike.
        dialog.dismiss();
        BaseResult baseResult = evenBus.getBaseResult();
        // Status "0" means success. Any other status shows the server's explain text and keeps the
        // form open for another try.
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.delete_success);
            finish();
        } else {
            T.showShort(context, baseResult.getExplain());
        }
    }

    /**
     * 删除事件
     */
    private void deleteEventRequest() {
        // The dialog stays up until onDeleteEventEvenBus or onError dismisses it.
        dialog.show();
        EventDeleteJsonRequest request = new EventDeleteJsonRequest();
        request.setEventGUID(eventGUID);
        String json = gson.toJson(request);
        L.v("eventDeleteJsonRequest", json);
        // The reply is handed to onDeleteEventEvenBus through EventBus, which delivers it on the
        // main thread. onError posts no result event; it closes the dialog and tells the user.
        EventModelServer.getInstance().deleteEvent(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                L.v("eventDeleteJsonResult", e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                // The raw reply is logged before parsing.
                L.v("eventDeleteJsonResult", s);
                BaseResult baseResult = gson.fromJson(s, BaseResult.class);
                DeleteEventEvenBus evenBus = new DeleteEventEvenBus();
                evenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(evenBus);
            }
        });
    }

    /**
     * Uses the same eventID as the delete path but fills every field and marks the row with type
     * 3, or keeps type 1 for a row not yet added on the server.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateEventOfflineEvenBus(UpdateEventOfflineEvenBus evenBus) {
        Event event = new Event();
        event.setId(eventID);
        event.setEventTime(eventTime);
        event.setEventGUID(eventGUID);
        event.setEventType(eventType + "");
        event.setRemark(txtRemark.getText().toString());
        // The login user id is stored in the email field, the same value the online update sends.
        event.setUserEmail(UserConfig.getLoginUserId(context));
        // A row still waiting to be added stays an add, so the push uploads it as edited.
        Event stored = eventDao.getObjectById(eventID);
        event.setType(stored != null && stored.getType() == MyConstants.ADD ? MyConstants.ADD : MyConstants.UPDATE);
        eventDao.createOrUpdateObject(event);
        // Finishes after the write, as the add and delete handlers do.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddEventOfflineEvenBus(AddEventOfflineEvenBus evenBus) {
        // No id is set here, unlike the update and delete handlers. The new row carries the GUID
        // that init generated.
        Event event = new Event();
        event.setEventGUID(eventGUID);
        event.setEventTime(eventTime);
        event.setUserEmail(UserConfig.getLoginUserId(getApplicationContext()));
        event.setEventType(eventType + "");
        event.setRemark(txtRemark.getText().toString());
        // ADD marks the row as not yet uploaded. The update handler checks for this mark to keep
        // an edited pending row as an add.
        event.setType(MyConstants.ADD);
        eventDao.createOrUpdateObject(event);
        finish();
    }

    /**
     * Same status handling as the delete reply, with a save message on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEventEvenBus(UpdateEventEvenBus evenBus) {
        dialog.dismiss();
        BaseResult baseResult = evenBus.getBaseResult();
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.save_success);
            finish();
        } else {
            T.showShort(context, baseResult.getExplain());
        }
    }

    /**
     * 修改事件
     */
    private void updateEventRequest() {
        dialog.show();
        EventUpdateJsonRequest request = new EventUpdateJsonRequest();
        // The update sends the login user id as the email, while the add request sends the member
        // id as the user name.
        request.setUserEmail(UserConfig.getLoginUserId(context));
        request.setEventType(eventType + "");
        request.setEventTime(eventTime);
        request.setEventGUID(eventGUID);
        request.setRemark(txtRemark.getText().toString());
        String json = gson.toJson(request);
        L.v("eventUpdateJsonRequest", json);
        // The reply reaches onUpdateEventEvenBus on the main thread through EventBus. onError
        // closes the dialog and only shows a toast, leaving the form as it was.
        EventModelServer.getInstance().updateEvent(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                L.v("eventUpdateJsonResult", e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                L.v("eventUpdateJsonResult", s);
                BaseResult baseResult = gson.fromJson(s, BaseResult.class);
                UpdateEventEvenBus evenBus = new UpdateEventEvenBus();
                evenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(evenBus);
            }
        });
    }


    /**
     * Handles the add reply the same way as the update reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddEventEvenBus(AddEventEvenBus evenBus) {
        dialog.dismiss();
        BaseResult baseResult = evenBus.getBaseResult();
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.save_success);
            finish();
        } else {
            T.showShort(context, baseResult.getExplain());
        }
    }

    /**
     * 添加事件
     */
    private void addEventRequest() {

        // The dialog blocks the form until onAddEventEvenBus or onError dismisses it.
        dialog.show();
        EventUploadJsonRequest request = new EventUploadJsonRequest();
        // Sends the GUID made in init, which is the value this activity's update and delete
        // requests identify an event by.
        request.setEventGUID(eventGUID);
        request.setEventTime(eventTime);
        request.setEventType(eventType + "");
        request.setRemark(txtRemark.getText().toString());
        // The member id goes in the user-name field, unlike the login id that updates and offline
        // rows use.
        request.setUserName(UserConfig.getMemberID(context));
        String json = gson.toJson(request);
        L.v("eventUploadJsonRequest", json);
        // A parsed reply is posted as AddEventEvenBus and handled by onAddEventEvenBus.
        EventModelServer.getInstance().uploadEvent(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                L.v("eventUploadJsonResult", e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                L.v("eventUploadJsonResult", s);
                BaseResult baseResult = gson.fromJson(s, BaseResult.class);
                AddEventEvenBus evenBus = new AddEventEvenBus();
                evenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(evenBus);
            }
        });

    }

}
