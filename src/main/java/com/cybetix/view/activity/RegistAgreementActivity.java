/*
 * Shows the registration agreement screen: it sets the title, shows only the left title-bar
 * button, and that button finishes the activity to return to whoever opened it, such as the
 * register screen.
 */
package com.cybetix.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetix.electronicthermometer.R;

/**
 * 注册协议Activity
 */
public class RegistAgreementActivity extends BaseActivity {

	private Context context;

	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_regist_agreement);

		// Views are bound first because setListener and init both dereference them.
		findViewById();
		setListener();
		init();
	}

	private void init() {
		textTitle.setText(R.string.regist_agreement_text);

		imgLeft.setVisibility(View.VISIBLE);
		imgRight.setVisibility(View.GONE);
	}

	private void findViewById() {
		textTitle = (TextView) findViewById(R.id.textTitle);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
	}

	private void setListener() {
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
