/*
 * Collects a free-text suggestion and sends it as JSON through UserServer. The send click trims
 * the text and refuses empty input. The reply is parsed into a BaseResult and posted over EventBus
 * to a main-thread handler, which thanks the user and closes on status "0" or shows the server's
 * explain text. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.cybetix.view.activity;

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
import com.cybetix.evenbus.UserFeedbackEvenBus;
import com.cybetix.model.bean.BaseResult;
import com.cybetix.model.bean.UserFeedbackRequest;
import com.cybetix.model.server.UserServer;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedBackActivity extends BaseActivity {

    private ImageView imgLeft;
    private ImageView imgRight;
    private EditText editFeedBack;
    private Button btnSend;

    private TextView textTitle;
    private String advice = "";
    private Context context;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered before any request can be sent, so the reply handler is in place when the
        // answer arrives.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_feedback);
        findViewById();
        setListener();
        // init runs after setListener here. The listeners read gson only on a click, and by then
        // init has set it.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, so no feedback reply is delivered after the screen
        // closes.
        EventBus.getDefault().unregister(this);

    }

    private void init() {
        textTitle.setText(R.string.advice_feedback);
        imgRight.setVisibility(View.GONE);

        gson = new Gson();
    }

    private void setListener() {

        //事件返回键实现
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //提交事件实现
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so input of only spaces counts as empty and is never sent.
                advice = editFeedBack.getText().toString().trim();
                if (advice.isEmpty()) {
                    T.showShort(context, R.string.content_not_empty);
                } else {
                    feedbackRequest();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFeedbackEvenBus(UserFeedbackEvenBus evenBus) {
        BaseResult baseResult = evenBus.getBaseResult();
        // Status "0" thanks the user and closes. Any other status shows the server's explain text
        // and keeps the typed text for another try.
        if ("0".equals(baseResult.getStatus())) {
            T.showShort(context, R.string.thanks);
            finish();
        } else {
            T.showShort(context, baseResult.getExplain());
        }
    }

    /**
     * 用户意见反馈接口
     */
    private void feedbackRequest() {
        // The request is built from the trimmed text from the click, the member id as user name
        // and a fixed product value.
        UserFeedbackRequest request = new UserFeedbackRequest();
        request.setContents(advice);
        request.setUserName(UserConfig.getMemberID(context));
        request.setProduct("zg-t-b");
        String json = gson.toJson(request);
        L.v("userFeedbackRequest", json);

        // The reply reaches onUserFeedbackEvenBus on the main thread via EventBus. onError tells
        // the user that the request failed.
        UserServer.getInstance().feedback(json, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                L.v("userFeedbackResult", e.toString());
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String s, int i) {
                L.v("userFeedbackResult", s);
                BaseResult baseResult = gson.fromJson(s, BaseResult.class);
                UserFeedbackEvenBus evenBus = new UserFeedbackEvenBus();
                evenBus.setBaseResult(baseResult);
                EventBus.getDefault().post(evenBus);
            }
        });

    }

    private void findViewById() {
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);

        textTitle = (TextView) findViewById(R.id.textTitle);

        editFeedBack = (EditText) findViewById(R.id.editFeedBack);
        btnSend = (Button) findViewById(R.id.btnSend);
    }
}
