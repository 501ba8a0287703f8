/*
 * Each screen that extends it is added to MyApplication's list after creation and removed after
 * destruction, so AppExit can close them all; subclasses must call both super methods.
 */
package com.cybetix.view.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有界面的基类：创建时登记到MyApplication，销毁时移除
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }
}
