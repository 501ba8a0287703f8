// Stand-in for the Tencent QQ SDK (QQ is not installed here): the QQ sign-in and sharing entry point.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Without QQ on the phone the share cannot start: the listener gets an error. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "未安装QQ"));
    }
}
