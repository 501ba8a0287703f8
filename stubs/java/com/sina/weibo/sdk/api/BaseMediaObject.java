// Stand-in for the Sina Weibo SDK (Weibo is not installed here): the kinds of content a Weibo message carries.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
