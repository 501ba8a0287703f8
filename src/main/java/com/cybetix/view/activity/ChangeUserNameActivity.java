/*
 * Lets the user change their nickname. The complete button rejects a blank entry, then sends the
 * nickname to UserServer.changeInfo as JSON together with empty height, weight and menstrual-cycle
 * values. The reply is parsed into a BaseResult and posted as a MemberInfoUpdateEvenBus event,
 * handled here on the main thread. On status "0" the nickname is saved in UserConfig and handed
 * back to the calling activity through setResult with RESULTCODE and the "NICKNAME" extra. The
 * progress dialog is opened before the request and closed in onError or in the event handler.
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
import com.cybetix.common.util.T;
import com.cybetix.electronicthermometer.R;
import com.cybetix.evenbus.MemberInfoUpdateEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.MemberInfoUpdateRequest;
import com.cybetix.model.server.UserServer;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeUserNameActivity extends BaseActivity {
    private TextView textTitle;
    private ImageView imgLeft;
    private ImageView imgRight;
    private Context context;
    private ProgressDialog dialog;
    private Gson gson;
    private Button btnComplete;
    private EditText editNickName;
    /**
     * Set on each button press and read again by the event handler, so the value saved and
     * returned is the one that was sent.
     */
    private String nickname;
    /**
     * Result code passed to setResult on a successful change. The caller can use it to tell a new
     * nickname apart from a plain back press.
     */
    public static final int RESULTCODE=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the update event is handled only while this
        // activity exists.
        EventBus.getDefault().register(this);
        this.context = this;
        setContentView(R.layout.activity_change_username);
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
        gson = new Gson();
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
        textTitle.setText(R.string.change_nickname);
        imgRight.setVisibility(View.GONE);
    }

    private void setListener() {
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing spaces are removed, so "  Bob " is sent and saved as "Bob".
                nickname = editNickName.getText().toString().trim();
                // isEmpty runs after the trim, so input made only of spaces is rejected as well.
                if(nickname.isEmpty()){
                    T.showShort(context,R.string.nickname_not_empty);
                }else{
                    memberInfoUpdateRequest();
                }
            }
        });
    }

    private void findViewById() {
        editNickName = (EditText) findViewById(R.id.editNickName);
        textTitle = (TextView) findViewById(R.id.textTitle);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        btnComplete = (Button) findViewById(R.id.btnComplete);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemberInfoUpdateEvenBus(MemberInfoUpdateEvenBus memberInfoUpdateEvenBus){
        // The dialog closes before the status check so it is dismissed on both outcomes.
        dialog.dismiss();
        BaseResult baseResult = memberInfoUpdateEvenBus.getBaseResult();
        if("0".equals(baseResult.getStatus())){
            T.showShort(context,R.string.change_success);
            // The nickname is saved locally only after the server reports status "0".
            UserConfig.putLoginUserName(context,nickname);
            Intent intent = new Intent();
            intent.putExtra("NICKNAME",nickname);
            // The intent carries the new nickname under "NICKNAME" so the caller can refresh its
            // display without reading UserConfig.
            setResult(RESULTCODE,intent);
            finish();
        }else{
            T.showShort(context,baseResult.getExplain());
        }
    }

    private void memberInfoUpdateRequest() {
        dialog.show();
        MemberInfoUpdateRequest memberInfoUpdateRequest = new MemberInfoUpdateRequest();
        memberInfoUpdateRequest.setUserName(UserConfig.getLoginUserId(context));
        memberInfoUpdateRequest.setNickname(nickname);
        // Height, weight and cycle are sent as empty strings rather than left null. Gson omits
        // null fields by default, so these keys still appear in the JSON.
        memberInfoUpdateRequest.setHeight("");
        memberInfoUpdateRequest.setWeight("");
        memberInfoUpdateRequest.setMenstrualCycle("");
        String json = gson.toJson(memberInfoUpdateRequest);
        L.v("memberInfoUpdateRequest",json);
        UserServer.getInstance().changeInfo(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                L.v("memberInfoUpdateResult",e.toString());
                dialog.dismiss();
                T.showShort(context,R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                L.v("memberInfoUpdateResult",s);
                // Each reply body is parsed and posted regardless of its status.
                // onMemberInfoUpdateEvenBus decides between success and failure.
                BaseResult baseResult = gson.fromJson(s, BaseResult.class);
                MemberInfoUpdateEvenBus memberInfoUpdateEvenBus = new MemberInfoUpdateEvenBus();
                memberInfoUpdateEvenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(memberInfoUpdateEvenBus);
            }
        });
    }
}
