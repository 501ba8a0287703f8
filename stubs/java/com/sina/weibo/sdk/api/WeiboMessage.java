// Stand-in for the Sina Weibo SDK (Weibo is not installed here): a message with one piece of content.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
