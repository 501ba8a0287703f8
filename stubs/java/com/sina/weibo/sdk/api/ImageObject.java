// Stand-in for the Sina Weibo SDK (Weibo is not installed here): a shared image.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    public Bitmap image;

    public void setImageObject(Bitmap image) {
        this.image = image;
    }
}
