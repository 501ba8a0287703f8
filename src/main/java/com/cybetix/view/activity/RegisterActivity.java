/*
 * Registers an account by phone number: the user requests an SMS code, types it with a password,
 * and the activity sends the registration. requestVerificationCode generates a four-digit code in
 * MyConstants.MOBILE_CODE and includes it in the SMS text; the register button compares the typed
 * code with that stored value before calling requestRegist. Both network responses are parsed with
 * Gson, posted as EventBus events and handled on the main thread by the two subscriber methods.
 * doSend, time and the countTime runnable limit resending to once per 60-second countdown, and a
 * successful registration stores the credentials in UserConfig and returns RESULT_CODE.
 */
package com.cybetix.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybetix.common.GetCodeUtil;
import com.cybetix.common.MyConstants;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.DeviceUtil;
import com.cybetix.common.util.L;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.GetVerifyCodeEvenBus;
import com.cybetix.evenbus.RegistEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.RegistResult;
import com.cybetix.model.bean.RegisterForVerifyCodeJsonRequest;
import com.cybetix.model.bean.SendMobileCodeRequest;
import com.cybetix.model.server.UserServer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.SecureRandom;
import java.util.Random;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册Activity
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Set as the result on successful registration so the calling activity can tell that an
     * account was created.
     */
    public static final int RESULT_CODE = 1;

    private Context context;

    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView textTitle, textSendTip, textRegistAgreement;
    private EditText editVerificationCode, editPwd, editPhone;
    private Button btnRegister;

    /**
     * Created during construction on the main thread, so countTime runs there and may update
     * views.
     */
    private Handler countTimeHandler = new Handler();
    /**
     * False from the moment a send is requested until the countdown ends or the send fails.
     */
    private boolean doSend = true; // 是否能发送短信标志
    /**
     * Seconds left before resending is allowed; init sets 60 and countTime resets it to 60 on
     * reaching zero.
     */
    private int time;
    private String passwordValue;
    /**
     * Phone number captured when the code is sent; registration uses this value, not the phone
     * field's current text.
     */
    private String userId;

    private Gson gson;
    private Random random;
    private ProgressDialog dialog;

    // 重新发送验证码的倒计时，每秒执行一次
    Runnable countTime = new Runnable() {

        @Override
        public void run() {
            // Example: the first tick after a successful send turns 60 into 59, shows "59" plus
            // the tip and reposts itself; the sixtieth tick reaches 0 and stops.
            time--;
            textSendTip.setTextColor(getResources().getColor(
                    R.color.TextColor_gray));
            textSendTip
                    .setText(time + getString(R.string.send_again_tip));
            // At zero the runnable does not repost, re-enables sending and restores the orange
            // send link.
            if (time == 0) {
                doSend = true;
                time = 60;
                textSendTip.setText(Html.fromHtml(getString(R.string.send_again)));
                textSendTip.setTextColor(getResources().getColor(
                        R.color.TextColor_orange));
            } else {
                countTimeHandler.postDelayed(countTime, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can be sent, so both result events find this subscriber.
        EventBus.getDefault().register(this);
        context = this;

        setContentView(R.layout.activity_register);

        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes a pending tick so the countdown does not run after the activity is destroyed.
        countTimeHandler.removeCallbacks(countTime);
    }

    private void init() {
        time = 60;
        gson = new Gson();
        // Used below to draw the verification code.
        random = new SecureRandom();

        textTitle.setText(R.string.regist_title);
        textSendTip.setText(R.string.send_code);
        textSendTip.setTextColor(getResources().getColor(R.color.TextColor_orange));

        imgRight.setVisibility(View.GONE);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
    }

    private void setListener() {
        // 注册协议
        textRegistAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, RegistAgreementActivity.class);
                startActivity(intent);
            }
        });

        // 注册
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = editVerificationCode.getText().toString().trim();
                passwordValue = editPwd.getText().toString().trim();
                // Checks run in order: code, then password; the first empty one shows its message
                // and stops.
                if (value.isEmpty()) {
                    T.showShort(context, R.string.code_not_empty);
                } else if (passwordValue.isEmpty()) {
                    T.showShort(context, R.string.password_not_empty);
                } else {
                    // The typed code must equal the last code generated by
                    // requestVerificationCode; a mismatch shows a message and sends nothing.
                    if (value.equals(MyConstants.MOBILE_CODE)) {
                        requestRegist(userId, passwordValue);
                        // The loading dialog is dismissed either in onRegistEvenBus or in the
                        // request's onError.
                        dialog.show();
                    } else {
                        T.showShort(context, R.string.code_not_correct);
                    }
                }
            }
        });

        // 返回
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 发送验证码
        textSendTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userId = editPhone.getText().toString().trim();
                if (userId.isEmpty()) {
                    T.showShort(context, R.string.phone_not_empty);
                } else {
                    // While doSend is false, further taps do nothing, which blocks duplicate sends
                    // while waiting or counting down.
                    if (doSend) {
                        requestVerificationCode(editPhone.getText().toString()
                                .trim());
                        doSend = false;
                    }
                }
            }
        });
    }

    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        editVerificationCode = (EditText) findViewById(R.id.editVerificationCode);
        textSendTip = (TextView) findViewById(R.id.textSendTip);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);

        editPhone = (EditText) findViewById(R.id.editPhone);
        editPwd = (EditText) findViewById(R.id.editPwd);
        textRegistAgreement = (TextView) findViewById(R.id.textRegistAgreement);
        btnRegister = (Button) findViewById(R.id.btnRegister);
    }

    // 回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegistEvenBus(RegistEvenBus registEvenBus) {
        // Dismissed first so the loading dialog closes whatever the status.
        dialog.dismiss();
        // 结果RegistResult
        RegistResult registResult = registEvenBus.getRegistResult();
        // 回调
        if ("0".equals(registResult.getStatus())) {
            // The phone number serves as both login id and nickname, stored with the password and
            // the member ID returned by the server.
            UserConfig.putLoginUserId(context, userId); // 用户名
            UserConfig.putPassword(context, passwordValue); // 密码
            UserConfig.putLoginUserName(context, userId); // 昵称
            UserConfig.putMemberID(context, registResult.getMemberID()); // 会员ID
            if (!UserConfig.getCheck(context)) {
                UserConfig.putCheck(context, true);
            }
            T.showShort(context, R.string.regist_success);
            // The result must be set before finish so the caller receives RESULT_CODE.
            setResult(RESULT_CODE);
            finish();
        } else {
            T.showShort(context, registResult.getExplain());
        }
    }

    private void requestRegist(String userName, String password) {
        // 请求参数
        RegisterForVerifyCodeJsonRequest registerForVerifyCodeJsonRequest = new RegisterForVerifyCodeJsonRequest();
        registerForVerifyCodeJsonRequest.setDataSource("android"); // 数据来源
        registerForVerifyCodeJsonRequest.setMobile(userName); // 手机号码
        registerForVerifyCodeJsonRequest.setEmail(""); // 邮箱
        registerForVerifyCodeJsonRequest.setNickname(userName); // 昵称
        registerForVerifyCodeJsonRequest.setPwd(password); // 密码
        // Sends the stored code, which the click handler has already checked equals what the user
        // typed.
        registerForVerifyCodeJsonRequest.setVerifyCode(MyConstants.MOBILE_CODE); // 验证码
        registerForVerifyCodeJsonRequest.setPhoneBrand(Build.MODEL); // 手机品牌
        registerForVerifyCodeJsonRequest.setPhoneNumber(""); // 手机号码
        // Device serial number taken through DeviceUtil, sent together with the model name above.
        registerForVerifyCodeJsonRequest.setPhoneCode(DeviceUtil.getIMEI(getApplicationContext())); // 手机串号
        registerForVerifyCodeJsonRequest.setProductSource("electronicthermometer");
        String json = gson.toJson(registerForVerifyCodeJsonRequest);

        // 请求
        UserServer.getInstance().regist(json, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("registerJsonResult", e.toString());
                // No event is posted on failure, so the loading dialog must be closed here.
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                L.v("registerJsonResult", s);
                // 结果RegistResult
                RegistResult registResult = gson.fromJson(s,
                        RegistResult.class);
                // Routed through EventBus so onRegistEvenBus handles it on the main thread.
                RegistEvenBus registEvenBus = new RegistEvenBus();
                registEvenBus.setRegistResult(registResult);
                EventBus.getDefault().post(registEvenBus);

            }
        });
    }

    // 回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetVerificationCodeEvenBus(
            GetVerifyCodeEvenBus getVerificationCodeEvenBus) {
        BaseResult baseResult = getVerificationCodeEvenBus.getBaseResult();
        // 回调
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.send_suceess);
            // The first tick runs at once, so the countdown shows 59 immediately after a
            // successful send.
            countTimeHandler.post(countTime);
        } else {
            // A failed send re-enables sending without starting the countdown.
            doSend = true;
            T.showShort(context, baseResult.getExplain());
        }
    }

    private void requestVerificationCode(String phone) {
        // nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999, always four digits (0
        // becomes "1000", 8999 becomes "9999"). Each send replaces the stored code, so only the
        // latest one passes the check.
        MyConstants.MOBILE_CODE = (random.nextInt(9000) + 1000) + "";
        // The SMS text is the localized prefix followed by the code.
        String msg = getString(R.string.verification_code) + MyConstants.MOBILE_CODE;
        SendMobileCodeRequest sendMobileCodeRequest = new SendMobileCodeRequest();
        sendMobileCodeRequest.setMobile(phone);
        // The request key is computed by GetCodeUtil from the phone number and the exact message
        // text.
        sendMobileCodeRequest.setKey(GetCodeUtil.getCode(phone, msg));
        sendMobileCodeRequest.setMsg(msg);
        String json = gson.toJson(sendMobileCodeRequest);

        // 请求
        UserServer.getInstance().sendMobileCode(json, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("recoveredPwdResult", e.toString());
                // A network failure re-enables sending immediately and starts no countdown.
                doSend = true;
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                L.v("recoveredPwdResult", s);
                // 结果BaseResult
                BaseResult baseResult = gson.fromJson(s,
                        BaseResult.class);
                // Posting the parsed result lets onGetVerificationCodeEvenBus handle it on the
                // main thread.
                GetVerifyCodeEvenBus getVerificationCodeEvenBus = new GetVerifyCodeEvenBus();
                getVerificationCodeEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(getVerificationCodeEvenBus);

            }
        });
    }
}
