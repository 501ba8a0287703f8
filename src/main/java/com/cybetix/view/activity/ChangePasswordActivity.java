/*
 * Lets the logged-in user change their password. The change button checks the three fields against
 * each other and against the locally stored password, then sends the old and new password as JSON
 * through UserServer. The HTTP reply is parsed into a BaseResult and posted as a
 * ChangePasswordEvenBus event, which this same activity receives on the main thread. The progress
 * dialog is shown before the request and dismissed either in onError or in the event handler. The
 * new password waits in a field between request and reply, so it is written to UserConfig only
 * after the server reports status "0".
 */
package com.cybetix.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybetix.common.UserConfig;
import com.cybetix.common.util.L;
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.ChangePasswordEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.UpdatePwdForOldJsonRequest;
import com.cybetix.model.server.UserServer;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangePasswordActivity extends BaseActivity {
    private TextView textTitle;
    private ImageView imgLeft;
    private ImageView imgRight;
    private Context context;
    private ProgressDialog dialog;
    private Gson gson;
    private Button btnChange;
    private EditText editNewPassword;
    private EditText editConfirmPassword;
    private EditText editOldPassword;
    /**
     * New password kept from requestUpdatePwdForOldJson until the success event stores it. It is
     * null before the first request, and a second request sent before the first reply overwrites
     * it.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so the reply event reaches
        // onChangePasswordEvenBus only while the activity is alive.
        EventBus.getDefault().register(this);
        this.context = this;
        setContentView(R.layout.activity_change_password);
        // findViewById must run before setListener and init, because both of them dereference the
        // view fields it assigns.
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        textTitle.setText(R.string.changePassword);
        imgLeft.setVisibility(View.VISIBLE);
        imgRight.setVisibility(View.GONE);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
        gson = new Gson();
    }

    private void findViewById() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        editNewPassword = (EditText) findViewById(R.id.editNewPassword);
        editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
        editOldPassword = (EditText) findViewById(R.id.editOldPassword);
        btnChange = (Button) findViewById(R.id.btnChange);
    }

    private void setListener() {
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three inputs are trimmed, so " abc " and "abc" are treated as the same
                // password in every comparison and in the request.
                String newPassword = editNewPassword.getText().toString().trim();
                String confirmPassword = editConfirmPassword.getText().toString().trim();
                String oldPassword = editOldPassword.getText().toString().trim();
                // The checks run in order and only the first failing one shows a toast. For
                // example, with old "a", new "b" and confirm "c", only the mismatch message
                // appears and nothing is sent.
                if("".equals(oldPassword)){
                    T.showShort(context,R.string.old_password_not_empty);
                }else if("".equals(newPassword)){
                    T.showShort(context,R.string.new_password_not_empty);
                }else if("".equals(confirmPassword)){
                    T.showShort(context,R.string.confirm_password_not_empty);
                }else if(!newPassword.equals(confirmPassword)){
                    T.showShort(context,R.string.password_not_equal);
                }else if(!UserConfig.getPassword(context).equals(oldPassword)){
                    T.showShort(context,R.string.old_password_incorrect);
                }else if(newPassword.equals(oldPassword)){
                    T.showShort(context,R.string.old_password_equal_new_password);
                }else{
                    requestUpdatePwdForOldJson(oldPassword,newPassword);
                }
            }
        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePasswordEvenBus(ChangePasswordEvenBus changePasswordEvenBus){
        // The dialog is dismissed before the status check, so it closes on both success and
        // server-side failure.
        dialog.dismiss();
        BaseResult baseResult = changePasswordEvenBus.getBaseResult();
        // Status is compared as the string "0". Any other value shows the server's explain text
        // instead.
        if("0".equals(baseResult.getStatus())){
            T.showShort(context,R.string.change_success);
            // The stored password is updated only on success, so the local check at the
            // old-password step then compares against the new value.
            UserConfig.putPassword(context,password);
            finish();
        }else{
            T.showShort(context,baseResult.getExplain());
        }
    }

    private void requestUpdatePwdForOldJson(String oldPassword,String newPassword) {
        dialog.show();
        // Saved before the request is sent so the event handler can store it once the reply
        // arrives.
        password = newPassword;
        UpdatePwdForOldJsonRequest updatePwdForOldJsonRequest = new UpdatePwdForOldJsonRequest();
        updatePwdForOldJsonRequest.setUserName(UserConfig.getLoginUserId(context));
        updatePwdForOldJsonRequest.setNewPwd(newPassword);
        updatePwdForOldJsonRequest.setOldPwd(oldPassword);
        String json = gson.toJson(updatePwdForOldJsonRequest);
        // onError dismisses the dialog itself, while onResponse leaves that to the event handler
        // it posts to.
        UserServer.getInstance().changePassword(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                L.v("updatePwdForOldResult",e.toString());
                dialog.dismiss();
                T.showShort(context,R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                L.v("updatePwdForOldResult",s);
                // Every body that arrives here is parsed and posted, whatever its status. The
                // decision is made in onChangePasswordEvenBus.
                BaseResult baseResult = gson.fromJson(s, BaseResult.class);
                ChangePasswordEvenBus changePasswordEvenBus = new ChangePasswordEvenBus();
                changePasswordEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(changePasswordEvenBus);
            }
        });
    }
}
