/*
 * Shows a full-screen alarm tip whose text comes from the launching intent's TIPSTR extra. A tap
 * on the popup layout closes it, and closing it clears the shared MyConstants.ALARM_DIALOG_SHOW
 * flag.
 */
package com.cybetix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetix.common.MyConstants;
import com.cybetix.electronicthermometer.R;

public class AlarmDialogActivity extends BaseActivity {
    private TextView textTip;
    private LinearLayout layoutPopAlarm;
    private Context context;

    public static final String TIPSTR = "TIPSTR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.alarmdialog);
        // Stretches the window to the whole screen, whatever size the layout's root asks for.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        findViewById();
        setListener();

        Intent intent = getIntent();
        // If the extra is absent, getStringExtra returns null and TextView shows empty text.
        if (intent != null) {
            textTip.setText(intent.getStringExtra(TIPSTR));
        }
    }

    private void findViewById() {
        textTip = (TextView) findViewById(R.id.textTip);
        layoutPopAlarm = (LinearLayout) findViewById(R.id.layoutPopAlarm);
    }

    private void setListener() {
        layoutPopAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole popup layout is the tap target, so a tap anywhere on it dismisses the
                // tip.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset on every destroy, whether the user tapped the tip away or the system ended the
        // activity.
        MyConstants.ALARM_DIALOG_SHOW = false;
    }
}
