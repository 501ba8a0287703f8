/*
 * Lets the user add a new leaguer record or edit an existing one, as chosen by the CURTYPE intent
 * extra; in EDIT mode the form is prefilled from the intent's bundle. Saving checks that a name
 * and a sex are given and that the network is up. It then builds an add or edit request bean,
 * turns it into JSON with Gson and sends it through LeaguerServer while a progress dialog shows. A
 * successful HTTP response is parsed into BaseResult and posted on EventBus. This activity
 * receives that event on the main thread: a status of "0" closes the screen, and any other status
 * shows the server's explanation.
 */
package com.cybetix.view.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.NetUtils;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.AddLeaguerEvenBus;
import com.cybetix.evenbus.EditLeaguerEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.LeaguerAddJsonRequest;
import com.cybetix.model.bean.LeaguerEditJsonRequest;
import com.cybetix.model.server.LeaguerServer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeaguerActivity extends BaseActivity {
    private Context context;
    /**
     * Values for the CURTYPE extra. ADD is 0, the same as an int field's default, so curType stays
     * ADD unless EDIT is passed explicitly.
     */
    public static final int ADD = 0;
    public static final int EDIT = 1;
    private int curType;//当前类型
    /**
     * 上页面传过来的参数
     */
    public static final String CURTYPE = "CURTYPE";
    /**
     * Keys read from the intent extras only in EDIT mode. The SEX value must equal "男" or "女" to
     * pre-check a radio button.
     */
    public static final String SEX = "Sex";
    public static final String LEAGUERNO = "LeaguerNo";
    public static final String NICKNAME = "Nickname";

    /**
     * Set only in EDIT mode, and sent in the edit request so the server knows which record to
     * change.
     */
    private  String LeaguerNo;//成员编号

    public static final String BIRTHDAY = "Birthday";
    /**
     * Filled by the save click handler just before either request is built, so the request methods
     * always read the current radio choice.
     */
    private String sex = "";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "Weight";
    private TextView textTitle;
    private ImageView imgLeft;
    private ImageView imgRight;
    private Button btnSave;
    private EditText editBirthday;
    private EditText editName;
    private EditText editHeight;
    private EditText editWeight;
    private RadioButton rbtnMale;
    private RadioButton rbtnFemale;
    private ProgressDialog dialog;
    private Gson gson;
    /**
     * Uses the device's default locale and date style, so the birthday text sent to the server
     * follows that format.
     */
    private DateFormat fmtDateAndTime = DateFormat.getDateInstance();
    /**
     * Holds the last picked birthday and starts at the current moment. The date picker opens on
     * it, and onDateSet overwrites it.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the two @Subscribe handlers below to receive the events that
        // the request callbacks post; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.activity_leaguer);
        // The view lookup must run first, because setListener, init and the EDIT prefill all use
        // the view fields it assigns.
        findViewById();
        setListener();
        init();
        Bundle bundle = getIntent().getExtras();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(CURTYPE)) {
            // Without the extra, curType keeps its default of 0, which is ADD.
            curType = intent.getIntExtra(CURTYPE, ADD);
            if (curType == EDIT) {
                LeaguerNo = bundle.getString(LEAGUERNO);
                editName.setText(bundle.getString(NICKNAME));
                editBirthday.setText(bundle.getString(BIRTHDAY));
                editHeight.setText(bundle.getString(HEIGHT));
                editWeight.setText(bundle.getString(WEIGHT));
                // If the value is neither string, both buttons stay unchecked, and saving will
                // then ask the user to pick a sex.
                if (bundle.getString(SEX).equals("男")) {
                    rbtnMale.setChecked(true);
                } else if (bundle.getString(SEX).equals("女")) {
                    rbtnFemale.setChecked(true);
                }
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once unregistered, a response that arrives after the screen is destroyed is not
        // delivered to this finished activity.
        EventBus.getDefault().unregister(this);
    }
    private void init() {
        gson = new Gson();
        textTitle.setText(R.string.add_leaguer);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
        imgRight.setVisibility(View.GONE);
        // TYPE_NULL keeps the soft keyboard from opening, so the birthday is set only through the
        // date picker that the click listener opens.
        editBirthday.setInputType(InputType.TYPE_NULL);
    }

    private void setListener() {
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        editBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on dateAndTime: the last date picked on this screen, or
                // otherwise today.
                new DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK, dateSetListener,
                        dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is rejected here; the request methods trim every field before
                // sending it.
                if (editName.getText().toString().isEmpty()) {
                    T.showShort(context, R.string.name_not_empty);
                } else {
                    // Male is checked first, then female; if neither is checked the method returns
                    // before any request or dialog.
                    if (rbtnMale.isChecked()) {
                        sex = "男";
                    } else if (rbtnFemale.isChecked()) {
                        sex = "女";
                    } else {
                        T.showShort(context, R.string.select_sex);
                        return;
                    }
                    // The progress dialog is shown only when a request is sent. It is dismissed by
                    // the matching event handler, or when the request fails.
                    if (curType == ADD) {
                        if (NetUtils.isConnected(context)) {
                            addLeaguerRequest();
                            dialog.show();
                        } else {
                            T.showShort(context, R.string.offline);
                        }
                    } else if (curType == EDIT) {
                        if (NetUtils.isConnected(context)) {
                            editLeaguerRequest();
                            dialog.show();
                        } else {
                            T.showShort(context, R.string.offline);
                        }
                    }
                }
            }
        });
    }

    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        editBirthday = (EditText) findViewById(R.id.editBirthday);
        editName = (EditText) findViewById(R.id.editName);
        editHeight = (EditText) findViewById(R.id.editHeight);
        editWeight = (EditText) findViewById(R.id.editWeight);
        rbtnMale = (RadioButton) findViewById(R.id.radioMale);
        rbtnFemale = (RadioButton) findViewById(R.id.radioFemale);
        btnSave = (Button) findViewById(R.id.btnSave);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public   void onAddLeaguerEvenBus(AddLeaguerEvenBus addLeaguerEvenBus){
        // The dialog is dismissed before the status is checked, so it closes whether the save
        // succeeded or not.
        dialog.dismiss();
        BaseResult baseResult = addLeaguerEvenBus.getBaseResult();
        // Writing the constant first means a null status gives false and falls through to showing
        // the explanation.
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.save_success);
            finish();
        }else{
            T.showShort(context, baseResult.getExplain());
        }
    }

    private void addLeaguerRequest(){
        String  birthday = editBirthday.getText().toString().trim();
        String name = editName.getText().toString().trim();
        String height = editHeight.getText().toString().trim();
        String weight = editWeight.getText().toString().trim();
        LeaguerAddJsonRequest leaguerAddJsonRequest = new LeaguerAddJsonRequest();
        leaguerAddJsonRequest.setBirthday(birthday);
        leaguerAddJsonRequest.setName(name);
        leaguerAddJsonRequest.setHeight(height);
        leaguerAddJsonRequest.setWeight(weight);
        leaguerAddJsonRequest.setSex(sex);
        // Blood type is always sent as an empty string.
        leaguerAddJsonRequest.setBloodType("");//这个字段暂时不处理
        // The add request takes its user name from UserConfig.getMemberID, while the edit request
        // uses getLoginUserId.
        leaguerAddJsonRequest.setUserName(UserConfig.getMemberID(context));
        leaguerAddJsonRequest.setDataSource("android");
        String  leaguerAddJsonRequestStr = gson.toJson(leaguerAddJsonRequest);
        L.v("leaguerAddJsonRequest",leaguerAddJsonRequestStr);
        // On a transport error the callback dismisses the dialog itself. A received response is
        // instead handed to onAddLeaguerEvenBus through EventBus, which dismisses it there.
        LeaguerServer.getInstance().addLeaguer(leaguerAddJsonRequestStr, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("leaguerAddJsonResult",e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("leaguerAddJsonResult",response);
                // The body is parsed as BaseResult whatever its status; success or failure is
                // decided later in the event handler.
                BaseResult baseResult = gson.fromJson(response, BaseResult.class);
                AddLeaguerEvenBus addLeaguerEvenBus = new AddLeaguerEvenBus();
                addLeaguerEvenBus.setBaseResult(baseResult);
                // Delivered to onAddLeaguerEvenBus on the main thread because of its
                // ThreadMode.MAIN subscription.
                EventBus.getDefault().post(addLeaguerEvenBus);
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public   void onEditLeaguerEvenBus(EditLeaguerEvenBus editLeaguerEvenBus){
        dialog.dismiss();
        BaseResult baseResult = editLeaguerEvenBus.getBaseResult();
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.save_success);
            finish();
        }else{
            T.showShort(context, baseResult.getExplain());
        }
    }
    private void editLeaguerRequest(){
        String  birthday = editBirthday.getText().toString().trim();
        String name = editName.getText().toString().trim();
        String height = editHeight.getText().toString().trim();
        String weight = editWeight.getText().toString().trim();
        LeaguerEditJsonRequest leaguerEditJsonRequest = new LeaguerEditJsonRequest();
        leaguerEditJsonRequest.setSex(sex);
        leaguerEditJsonRequest.setBirthday(birthday);
        leaguerEditJsonRequest.setName(name);
        leaguerEditJsonRequest.setHeight(height);
        leaguerEditJsonRequest.setWeight(weight);
        // LeaguerNo comes from the intent bundle in EDIT mode and identifies the record to update.
        leaguerEditJsonRequest.setLeaguerNo(LeaguerNo);
        leaguerEditJsonRequest.setBloodType("");
        leaguerEditJsonRequest.setUserName(UserConfig.getLoginUserId(context));
        leaguerEditJsonRequest.setDataSource("android");
        String  leaguerEditJsonRequestStr = gson.toJson(leaguerEditJsonRequest);
        L.v("leaguerEditJsonRequest",leaguerEditJsonRequestStr);
        // Follows the same pattern as the add callback: errors are handled inline, and responses
        // go through an EditLeaguerEvenBus to onEditLeaguerEvenBus.
        LeaguerServer.getInstance().editLeaguer(leaguerEditJsonRequestStr, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("leaguerEditJsonResult",e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("leaguerEditJsonResult",response);
                BaseResult baseResult = gson.fromJson(response, BaseResult.class);
                EditLeaguerEvenBus editLeaguerEvenBus = new EditLeaguerEvenBus();
                editLeaguerEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(editLeaguerEvenBus);
            }
        });
    }

    /**
     * Runs when the user confirms a date. It stores the date in dateAndTime and writes the
     * formatted text into the birthday field.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            // DatePicker and Calendar both count months from zero, so the value is passed through
            // unchanged. For example, picking May gives monthOfYear 4, which Calendar also reads
            // as May.
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            editBirthday.setText(fmtDateAndTime.format(dateAndTime.getTime()));

        }

    };

}
