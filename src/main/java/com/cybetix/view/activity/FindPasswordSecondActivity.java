/*
 * Second step of password recovery: it receives the phone number through the PHONE extra and runs
 * a 60-second countdown before a new code may be requested. It accepts the entered code only if it
 * equals the static MyConstants.MOBILE_CODE from the last generation, and then forwards the number
 * to ResetPasswordActivity. A resend follows the same path as the first step: the request is built
 * and sent, and the reply is turned into a GetVerifyCodeEvenBus event. onGetVerifyCodeEvenBus
 * handles that event on the main thread and restarts the countdown on success. The countTime
 * runnable and the doSend flag together control when a resend tap is allowed.
 */
package com.cybetix.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.cybetix.common.util.L;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.GetVerifyCodeEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.SendMobileCodeRequest;
import com.cybetix.model.server.UserServer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.SecureRandom;
import java.util.Random;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindPasswordSecondActivity extends BaseActivity {

    private Context context;
    /**
     * Intent extra key under which the previous step passes the phone number.
     */
    public static final String PHONE = "PHONE";

    private Button btnNext;//下一步按钮
    private TextView textTitle;
    private TextView textSendTip;//发送验证码提示
    private ImageView imgRight;
    private ImageView imgLeft;
    private EditText editVerificationCode;//输入验证码

    private Gson gson;// 通过GSON解析对象的类
    private ProgressDialog dialog;// 进度条dialog
    private Random random;// 随机数
    private String phoneValue;//手机号
    /**
     * Seconds left before a resend is allowed. It is set back to 60 when it reaches zero, so the
     * next countdown starts from the full value.
     */
    private int time;//发送倒计时
    /**
     * False while the countdown runs. It is set true only when the countdown ends, and back to
     * false after a successful resend.
     */
    private boolean doSend = false;//是否处于点击重新发送的状态
    /**
     * Created as a field while the activity is built, so its runnables run on the main thread and
     * may update views.
     */
    private Handler countTimeHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        context = FindPasswordSecondActivity.this;
        setContentView(R.layout.activity_find_password_second);
        findViewById();
        setListener();
        init();
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, phoneValue stays null and is used as such in any resend
            // request.
            phoneValue = intent.getStringExtra(PHONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any pending tick, so the runnable does not update views after the activity is
        // gone.
        countTimeHandler.removeCallbacks(countTime);
    }

    /**
     * 初始化数据
     */
    private void init() {
        gson = new Gson();
        random = new SecureRandom();
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
        time = 60;
        textTitle.setText(R.string.forget_password);
        imgRight.setVisibility(View.GONE);
        // Posted without delay, so the first tick runs almost at once and shows 59 rather than 60.
        countTimeHandler.post(countTime);
    }

    /**
     * Each tick decrements time and reschedules itself one second later. Starting from 60 this
     * makes 60 ticks: labels 59 down to 1 are shown, and the zero tick replaces its label with the
     * resend prompt and stops rescheduling.
     */
    Runnable countTime = new Runnable() {

        @Override
        public void run() {
            time--;
            textSendTip.setText(time + getString(R.string.send_again_tip));
            if (time == 0) {
                doSend = true;
                // Resetting here means a countdown restarted after a resend again begins from 60.
                time = 60;
                textSendTip.setText(Html.fromHtml(getString(R.string.send_again)));
                // The orange colour marks the resend prompt that appears once doSend allows a tap.
                textSendTip.setTextColor(getResources().getColor(
                        R.color.TextColor_orange));
            } else {
                countTimeHandler.postDelayed(countTime, 1000);
            }
        }
    };

    /**
     * 监听
     */
    private void setListener() {
        imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FindPasswordSecondActivity.this.finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = editVerificationCode.getText().toString().trim();
                // Empty input is reported first. Otherwise the trimmed input must match the last
                // generated code exactly, for example "1234" against "1234".
                if ("".equals(code)) {
                    T.showShort(context, R.string.code_not_empty);
                } else if(!code.equals(MyConstants.MOBILE_CODE)){
                    T.showShort(context, R.string.code_not_correct);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, ResetPasswordActivity.class);
                    intent.putExtra(ResetPasswordActivity.PHONE, phoneValue);
                    startActivity(intent);
                    FindPasswordSecondActivity.this.finish();
                }
            }

        });
        textSendTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps during the countdown do nothing; a request goes out only once doSend is
                // true.
                if (doSend) {
                    requestVerificationCode();
                }

            }
        });
    }

    /**
     * 绑定控件
     */
    private void findViewById() {

        textTitle = findViewById(R.id.textTitle);
        imgLeft = findViewById(R.id.imgLeft);
        imgRight = findViewById(R.id.imgRight);
        editVerificationCode = findViewById(R.id.editVerificationCode);

        btnNext = findViewById(R.id.btnNext);
        textSendTip = findViewById(R.id.textSendTip);
    }

    /**
     * 重新发送验证码
     */
    private void requestVerificationCode() {
        // Overwrites the shared code, so after a resend only the newest code passes the Next
        // button check. It uses the same 1000 to 9999 range as the first step.
        MyConstants.MOBILE_CODE = (random.nextInt(9000) + 1000) + "";
        String msg = getString(R.string.verification_code)
                + MyConstants.MOBILE_CODE;
        SendMobileCodeRequest sendMobileCodeRequest = new SendMobileCodeRequest();
        sendMobileCodeRequest.setMobile(phoneValue);
        sendMobileCodeRequest.setKey(GetCodeUtil.getCode(phoneValue, msg));
        sendMobileCodeRequest.setMsg(msg);
        String json = gson.toJson(sendMobileCodeRequest);
        UserServer.getInstance().sendMobileCode(json,new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Resending shows no progress dialog, so there is nothing to dismiss here.
                L.v("recoveredPwdResult",e.toString());
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("recoveredPwdResult",response);
                BaseResult baseResult  = gson.fromJson(response,BaseResult.class);
                GetVerifyCodeEvenBus getVerifyCodeEvenBus=new GetVerifyCodeEvenBus();
                getVerifyCodeEvenBus.setBaseResult(baseResult);
                // Delivered to onGetVerifyCodeEvenBus on the main thread.
                EventBus.getDefault().post(getVerifyCodeEvenBus);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//onGetVerifyCodeEvenBus处理GetVerifyCodeEvenBus.class事件
    public void onGetVerifyCodeEvenBus(GetVerifyCodeEvenBus getVerifyCodeEvenBus)
    {
        BaseResult baseResult = getVerifyCodeEvenBus.getBaseResult();
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.send_suceess);
            // Clearing doSend before restarting blocks further resend taps until the new countdown
            // ends. time is already 60, because the previous zero tick reset it.
            doSend = false;
            countTimeHandler.post(countTime);
        } else {
            T.showShort(context, baseResult.getExplain());
        }

    }

}
