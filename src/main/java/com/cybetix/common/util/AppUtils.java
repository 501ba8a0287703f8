/*
 * Reads the running app's version code by asking the package manager about its own package name.
 */
package com.cybetix.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {
    /**
     * 版本号 (versionCode); 0 when the package is not found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The stack trace is printed and control falls through to the return of 0.
            e.printStackTrace();
        }
        return 0;
    }
}
