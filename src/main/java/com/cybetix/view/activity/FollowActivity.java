/*
 * Static screen that sets the follow title, hides the right title-bar image and closes itself when
 * the left image is tapped.
 */
package com.cybetix.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetix.electronicthermometer.R;

public class FollowActivity extends BaseActivity {

	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById binds the title-bar views that setListener
		// and init use.
		setContentView(R.layout.activity_follow);
		findViewById();
		setListener();
		init();
	}

	/**
	 * 绑定view
	 */
	private void findViewById() {
		imgLeft = findViewById(R.id.imgLeft);
		imgRight = findViewById(R.id.imgRight);
		textTitle = findViewById(R.id.textTitle);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FollowActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void init() {

		textTitle.setText(R.string.follow);
		imgRight.setVisibility(View.GONE);
	}

	/**
	 * Only delegates to the superclass; this screen holds no listeners or resources that need
	 * releasing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
