/*
 * Signs the user in: it sends the entered mobile number and the password run through
 * MD5Util.GetMD5Code via UserServer, relays the parsed reply through EventBus to a main-thread
 * handler, and on success stores the account details in UserConfig. When UserConfig already holds
 * the check flag, onCreate skips the form and opens MainNewActivity. After a login it opens
 * LeaguerManageActivity in new-user mode only if no leaguer is stored; after a registration it
 * always does.
 */
package com.cybetix.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.MD5Util;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.LoginEvenBus;
import com.cybetix.model.bean.LoginJsonRequest;
import com.cybetix.model.bean.LoginJsonResult;
import com.cybetix.model.server.UserServer;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    /**
     * Request code for RegisterActivity; onActivityResult matches it together with
     * RegisterActivity.RESULT_CODE.
     */
    public final static int REQUEST_CODE = 0;

    private Context context;
    private TextView textTitle;
    private Button btnLogin, btnQuestion, btnReg;
    private ImageView imgLeft, imgRight;

    private EditText editUserName, editPassword;
    /**
     * Captured at click time; on success the trimmed plain password is what gets saved to
     * UserConfig, while only the request carries the MD5Util digest.
     */
    private String userNameValue, passwordValue;
    private Gson gson;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the login button can send a request, so the posted LoginEvenBus finds
        // this subscriber.
        EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.activity_login);

        findViewById();
        setListener();
        init();

        // The check flag is set by a successful login, so a later launch closes this screen at
        // once and opens the main screen.
        if (UserConfig.getCheck(context)) {
            Intent intent = new Intent(context, MainNewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        gson = new Gson();
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
        textTitle.setText(R.string.login);
        imgLeft.setVisibility(View.GONE);
        imgRight.setVisibility(View.GONE);
    }

    private void setListener() {

        btnQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FindPasswordFirstActivity.class);
                startActivity(intent);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                // Inputs are only trimmed; there is no emptiness check here, so the server reply
                // decides.
                userNameValue = editUserName.getText().toString().trim();
                passwordValue = editPassword.getText().toString().trim();
                loginRequest();

            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvenBus(LoginEvenBus loginEvenBus) {
        dialog.dismiss();
        LoginJsonResult loginJsonResult = loginEvenBus.getLoginJsonResult();
        // A status of "0" means success; any other status shows the server's explain text and
        // keeps the form open.
        if ("0".equals(loginJsonResult.getStatus())) {

            if (!UserConfig.getCheck(context)) {
                UserConfig.putCheck(context, true);
            }
            UserConfig.putLoginUserName(context, loginJsonResult.getNickname());
            UserConfig.putMemberID(context, loginJsonResult.getMemberID());
            UserConfig.putPassword(context, passwordValue);
            UserConfig.putLoginUserId(context, userNameValue);

            this.finish();
            T.showShort(context, R.string.login_success);

            // An empty stored leaguer number means none has been picked, so the user is sent to
            // choose or add one with NEWUSER set to true.
            if (UserConfig.getLeaguerNo(context).isEmpty()) {
                T.showShort(context, R.string.add_leaguer_tip);
                Intent intent = new Intent(context, LeaguerManageActivity.class);
                intent.putExtra(LeaguerManageActivity.NEWUSER, true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, MainNewActivity.class);
                startActivity(intent);
            }

        } else {
            T.showShort(context, loginJsonResult.getExplain());
        }
    }

    private void loginRequest() {
        dialog.show();
        LoginJsonRequest loginJsonRequest = new LoginJsonRequest();
        // The user-name field's text is sent as the mobile number.
        loginJsonRequest.setMobile(userNameValue);
        loginJsonRequest.setPwd(MD5Util.GetMD5Code(passwordValue));
        String json = gson.toJson(loginJsonRequest);
        // A network failure is handled in the callback; a reply goes through EventBus so
        // onLoginEvenBus updates the UI on the main thread.
        UserServer.getInstance().login(json, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("loginJsonResult", e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("loginJsonResult", response);
                LoginJsonResult loginJsonResult = gson.fromJson(response, LoginJsonResult.class);
                LoginEvenBus loginEvenBus = new LoginEvenBus();
                loginEvenBus.setLoginJsonResult(loginJsonResult);
                EventBus.getDefault().post(loginEvenBus);
            }
        });
    }

    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        editUserName = (EditText) findViewById(R.id.editUserName);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnQuestion = (Button) findViewById(R.id.btnQuestion);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        btnReg = (Button) findViewById(R.id.btnReg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a registration that ends with RegisterActivity.RESULT_CODE leads on; any other
        // result leaves the login screen open.
        if (requestCode == REQUEST_CODE && resultCode == RegisterActivity.RESULT_CODE) {

            Intent intent = new Intent();
            intent.setClass(this, LeaguerManageActivity.class);
            intent.putExtra(LeaguerManageActivity.NEWUSER, true);
            startActivity(intent);
            this.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
