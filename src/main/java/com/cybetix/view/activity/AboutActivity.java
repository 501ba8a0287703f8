/*
 * Shows the About screen: a title bar whose left image closes the screen and whose right image is
 * hidden, and a line with the installed version name.
 */
package com.cybetix.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetix.electronicthermometer.R;

/**
 * 关于界面：显示应用版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
        TextView textVersion = (TextView) findViewById(R.id.textVersion);

        textTitle.setText(R.string.about);
        imgRight.setVisibility(View.GONE);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // The version name comes from the package manager for this app's own package; if the
            // lookup fails, the version line is left empty.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textVersion.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            textVersion.setText("");
        }
    }
}
