// Stand-in for the WeChat SDK (WeChat is not installed here): the request that shares a message.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        /** 0 chat, 1 moments. */
        public int scene;
    }
}
