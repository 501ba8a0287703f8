// Stand-in for the Sina Weibo SDK (Weibo is not installed here): a message with text, an image and one media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
