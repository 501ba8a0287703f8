/*
 * Keeps a static reference to itself, set in onCreate, and the list of live activities that
 * BaseActivity maintains.
 */
package com.cybetix.view.activity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类：记录打开的Activity，退出时全部关闭
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有打开的Activity
     */
    public void AppExit() {
        for (Activity activity : activities) {
            // finish() only asks for destruction, so each onDestroy and its removeActivity come
            // later and do not change the list during this loop.
            activity.finish();
        }
        activities.clear();
    }
}
