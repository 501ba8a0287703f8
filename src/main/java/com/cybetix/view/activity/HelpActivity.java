/*
 * Help menu that opens HelpKnowledgeActivity or HelpExplainActivity when their rows are tapped.
 * The activity itself serves as the shared click listener for both rows. onCreate binds the views
 * first, then attaches the row listeners, then sets the title, back action and hidden right image
 * in init.
 */
package com.cybetix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetix.electronicthermometer.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView textTitle;
	private RelativeLayout layKnowledge;
	private RelativeLayout layExplain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = HelpActivity.this;
		setContentView(R.layout.activity_help);
		findViewById();
		setListener();
		init();
	}

	/**
	 * Dispatches on the tapped view's id. Only the two rows registered in setListener reach this
	 * method, and any other id falls through to the empty default.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layKnowledge:
			intent = new Intent(context, HelpKnowledgeActivity.class);
			startActivity(intent);
			break;
		case R.id.layExplain:
			intent = new Intent(context, HelpExplainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void init() {
		textTitle.setText(R.string.help);
		// Back is wired here instead of in setListener, but both run during onCreate, so the
		// behaviour is the same.
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
		imgRight.setVisibility(View.GONE);
	}

	private void setListener() {
		layKnowledge.setOnClickListener(this);
		layExplain.setOnClickListener(this);
	}

	private void findViewById() {

		textTitle = findViewById(R.id.textTitle);
		imgLeft = findViewById(R.id.imgLeft);
		imgRight = findViewById(R.id.imgRight);
		layKnowledge =  findViewById(R.id.layKnowledge);
		layExplain =  findViewById(R.id.layExplain);
	}
}
