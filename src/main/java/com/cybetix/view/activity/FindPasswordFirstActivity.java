/*
 * Collects a phone number for password recovery, generates a four-digit code and sends it through
 * UserServer with the number and a key from GetCodeUtil, then moves to FindPasswordSecondActivity
 * if the server accepts. The HTTP reply is not acted on inside the callback. onResponse wraps the
 * parsed BaseResult in a GetVerifyCodeEvenBus event and posts it, and onGetVerifyCodeEvenBus
 * handles it on the main thread. The generated code is kept in the static MyConstants.MOBILE_CODE,
 * which the next screen compares against the user's input.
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

public class FindPasswordFirstActivity extends BaseActivity {
	

	private Context context;

	private Button btnNext;//下一步按钮
	private TextView textTitle;
	private ImageView imgRight;
	private ImageView imgLeft;
	private EditText editPhone;//输入手机号

	private String phoneValue;//手机号
	private Gson gson;// 通过GSON解析对象的类
	private ProgressDialog dialog;// 进度条dialog
	private Random random;// 随机数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, before the Next button can start a request, so the result event
		// posted later reaches onGetVerifyCodeEvenBus.
		EventBus.getDefault().register(this);
		context = FindPasswordFirstActivity.this;
		setContentView(R.layout.activity_find_password_first);
		// Views must be bound before setListener and init, because both dereference them.
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the register call in onCreate; without it EventBus would keep a reference to
		// the destroyed activity and keep delivering events to it.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		gson = new Gson();
		random = new SecureRandom();
		textTitle.setText(R.string.forget_password);
		dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_loading));
		imgRight.setVisibility(View.GONE);
	}

	/**
	 * 监听
	 */
	private void setListener() {
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPasswordFirstActivity.this.finish();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is trimmed, so a number made only of spaces counts as empty; nothing
				// beyond emptiness is checked here.
				phoneValue = editPhone.getText().toString().trim();
				if (phoneValue.isEmpty()) {
					T.showShort(context, R.string.phone_not_empty);
				} else {
					// 跳转到输入验证码的页面
					verificationCodeRequest();
				}
			}
		});
	}

	/**
	 * 绑定控件
	 */
	private void findViewById() {
		textTitle = findViewById(R.id.textTitle);
		imgRight = findViewById(R.id.imgRight);
		imgLeft = findViewById(R.id.imgLeft);
		editPhone = findViewById(R.id.editPhone);

		btnNext = findViewById(R.id.btnNext);
	}

	/**
	 * 发送验证码命令
	 */
	private void verificationCodeRequest() {
		dialog.show();
		// nextInt(9000) yields 0 to 8999, so adding 1000 gives a four-digit code from 1000 to
		// 9999; for example, a draw of 234 becomes "1234". It is stored in the shared static so
		// the next screen can check the input against it.
		MyConstants.MOBILE_CODE = (random.nextInt(9000) + 1000) + "";
		String msg = getString(R.string.verification_code)
					+ MyConstants.MOBILE_CODE;
        SendMobileCodeRequest sendMobileCodeRequest = new SendMobileCodeRequest();
		sendMobileCodeRequest.setMobile(phoneValue);
		// The key is built from both the phone number and the full message text, so msg must be
		// complete before this call.
		sendMobileCodeRequest.setKey(GetCodeUtil.getCode(phoneValue, msg));
		sendMobileCodeRequest.setMsg(msg);
		String json = gson.toJson(sendMobileCodeRequest);
		UserServer.getInstance().sendMobileCode(json,new StringCallback(){
            @Override
            public void onError(Call call, Exception e, int id) {
                L.v("sendMobileCodeResult",e.toString());
                // On failure the dialog shown at the start is closed here; on success the event
                // handler closes it instead.
                dialog.dismiss();
                T.showShort(context, R.string.request_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                L.v("sendMobileCodeResult",response);
                BaseResult baseResult = gson.fromJson(response, BaseResult.class);
				GetVerifyCodeEvenBus getVerifyCodeEvenBus =new GetVerifyCodeEvenBus();
				getVerifyCodeEvenBus.setBaseResult(baseResult);
				// Posting the result lets the subscriber run on the main thread through
				// ThreadMode.MAIN, whatever thread this callback runs on.
				EventBus.getDefault().post(getVerifyCodeEvenBus);
            }
        });
	}

	@Subscribe(threadMode = ThreadMode.MAIN)//onGetVerifyCodeEvenBus处理GetVerifyCodeEvenBus.class事件
	public void onGetVerifyCodeEvenBus(GetVerifyCodeEvenBus getVerifyCodeEvenBus)
	{
		dialog.dismiss();
		BaseResult baseResult = getVerifyCodeEvenBus.getBaseResult();
		// Status "0" is treated as success. Any other status shows the server's explanation and
		// keeps the user on this screen to try again.
		if ("0".equals(baseResult.getStatus())) {
			// 跳转到输入验证码界面
			Intent intent = new Intent();
			intent.setClass(context, FindPasswordSecondActivity.class);
			intent.putExtra(FindPasswordSecondActivity.PHONE, phoneValue);
			startActivity(intent);
			// Finishing removes this screen, so pressing Back on the next step does not return to
			// number entry.
			FindPasswordFirstActivity.this.finish();
		} else {
			T.showShort(context, baseResult.getExplain());
		}

	}
}
