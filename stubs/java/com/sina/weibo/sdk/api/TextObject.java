// Stand-in for the Sina Weibo SDK (Weibo is not installed here): shared text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
