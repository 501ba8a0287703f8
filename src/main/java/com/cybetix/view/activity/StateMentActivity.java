/*
 * Shows a static statement screen: the layout supplies the content, the title bar gets the
 * statement title with its right icon hidden, and the left icon closes the activity.
 */
package com.cybetix.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetix.electronicthermometer.R;

public class StateMentActivity extends BaseActivity {

	private Context context;
	private TextView textTitle;
	private ImageView imgLeft;
	private ImageView imgRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_statement);
		// Views are looked up before setListener and init, which both use them.
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		textTitle = (TextView) findViewById(R.id.textTitle);
	}

	private void setListener() {
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		imgRight.setVisibility(View.GONE);
		textTitle.setText(R.string.statement);
	}
}
