/*
 * Screen that sets a new password for the account given by the PHONE extra. Confirm checks both
 * fields, sends an UpdatePwdRequest through UserServer, and posts the parsed reply on EventBus to
 * a main-thread handler that hides the progress dialog and closes the screen when the status is
 * "0".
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
import com.cybetix.common.GetCodeUtil;
import com.cybetix.common.util.L;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.ResetPwdEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.UpdatePwdRequest;
import com.cybetix.model.server.UserServer;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordActivity extends BaseActivity {
    private TextView textTitle;
    private ImageView imgLeft, imgRight;
    private Button btnConfirm;
    private EditText editConfirmPassword, editNewPassword;

    private Gson gson;
    private Context context;
    private ProgressDialog dialog;

    /**
     * Phone number from the PHONE extra; it is sent as the user name and also feeds the verify
     * code.
     */
    private String phoneValue;

    public static final String PHONE = "PHONE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole lifetime of the screen so the reply event from resetPwdRequest
        // reaches onResetPwdEvenBus.
        EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.activity_reset_password);

        findViewById();
        setListener();
        init();

        Intent intent = getIntent();
        if (intent != null)
            phoneValue = intent.getStringExtra(PHONE);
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
        textTitle.setText(R.string.forget_password);
        imgRight.setVisibility(View.GONE);
    }

    private void setListener() {
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*重置密码按钮判断条件*/
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed, so " abc" and "abc " count as equal and "abc" is what
                // gets sent.
                String confirmPassword = editConfirmPassword.getText().toString().trim();
                String newPassword = editNewPassword.getText().toString().trim();
                // Checks run in order and only the first failure is shown; e.g. new "abc" and
                // confirm "abd" show password_not_equal and no request is made.
                if ("".equals(newPassword))
                    T.showShort(context, R.string.new_password_not_empty);
                else if ("".equals(confirmPassword))
                    T.showShort(context, R.string.confirm_password_not_empty);
                else if (!newPassword.equals(confirmPassword))
                    T.showShort(context, R.string.password_not_equal);
                else
                    resetPwdRequest(newPassword);
            }
        });
    }

    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
        editNewPassword = (EditText) findViewById(R.id.editNewPassword);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
    }

    private void resetPwdRequest(String newPassword) {
        // Dismissed either in onError or in onResetPwdEvenBus once the reply arrives.
        dialog.show();
        UpdatePwdRequest updatePwdRequest = new UpdatePwdRequest();
        updatePwdRequest.setUserName(phoneValue);
        updatePwdRequest.setPwd(newPassword);
        // The verify code is derived by GetCodeUtil from the phone number together with the new
        // password, so both must be final before this call.
        updatePwdRequest.setVerifyCode(GetCodeUtil.getCode(phoneValue, newPassword));
        final String resetPwdJson = gson.toJson(updatePwdRequest);
        // the request carries the new password, so only the user name is logged
        L.v("UpdatePwdRequest", "" + phoneValue);
        UserServer.getInstance().resetPassword(resetPwdJson, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("UpdatePwdResult", e.toString());
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("UpdatePwdResult", response);
                // Parsed in the HTTP callback and reposted so the dialog and toast are handled on
                // the main thread.
                BaseResult baseResult = gson.fromJson(response, BaseResult.class);

                ResetPwdEvenBus resetPwdEvenBus = new ResetPwdEvenBus();
                resetPwdEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(resetPwdEvenBus);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetPwdEvenBus(ResetPwdEvenBus resetPwdEvenBus) {
        dialog.dismiss();
        BaseResult baseResult = resetPwdEvenBus.getBaseResult();
        // Status "0" means the change succeeded; otherwise the server's explain text is shown and
        // the user can try again.
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.change_success);
            finish();
        } else {
            T.showShort(context, baseResult.getExplain());
        }
    }

}
