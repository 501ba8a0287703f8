/*
 * Shares the app's fixed share page to WeChat, QQ or Weibo through one cached instance per
 * Context. getInstance builds the instance and init registers the WeChat and Weibo APIs before any
 * share call; share2weixin, share2QQ and sendMessage each build a request from string resources,
 * the launcher icon and SHARE_URL and hand it to the matching SDK. QQ sharing is posted to the
 * main thread and depends on MainNewActivity.mTencent being set, while Weibo picks a multi- or
 * single-message request from the installed client's API level. The QQ and Weibo paths cast the
 * Context to Activity, so those calls need an Activity.
 */
package com.cybetix.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybetix.electronicthermometer.R;
import com.cybetix.view.activity.MainNewActivity;
import com.cybetix.view.custom.AccessTokenKeeper;
import com.cybetix.view.custom.WBShareItemView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 功能：分享工具类
 */
public class ShareUtil {

    public static final String KEY_SHARE_TYPE = "key_share_type";
    /**
     * Share modes for Weibo: SHARE_CLIENT sends through the installed Weibo client,
     * SHARE_ALL_IN_ONE sends with AuthInfo and a stored access token.
     */
    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;
    public static ShareUtil shareUtil = null;
    private ImageView mImageView;
    private WBShareItemView mShareWebPageView;// 分享webpage的
    private IWXAPI wxApi;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private Context context;
    /**
     * Stays SHARE_CLIENT within this class; it selects the branch in both sendMessage and
     * sendMultiMessage.
     */
    private int mShareType = SHARE_CLIENT;
    private int shareType = 1;  //QQ分享类型
    /**
     * Sent to QQ as cflag; with the value 0 neither toast in share2QQ is shown.
     */
    private int mExtarFlag = 0x00;  //其它附加功能

    private ShareUtil(Context context) {
        this.context = context;
        init();
    }

    /**
     * Synchronized so two threads cannot build separate instances at once; a different Context
     * replaces the cache, re-running init, while the same Context reuses the existing instance and
     * its registered APIs.
     */
    public static synchronized ShareUtil getInstance(Context context) {
        if (shareUtil == null || shareUtil.context != context) {
            shareUtil = new ShareUtil(context);
        }

        return shareUtil;
    }

    public void init() {
        // The WeChat API must be registered with WX_APP_ID before sendReq in share2weixin can
        // reach the client.
        wxApi = WXAPIFactory.createWXAPI(context, MyConstants.WX_APP_ID);
        wxApi.registerApp(MyConstants.WX_APP_ID);

        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, MyConstants.APP_KEY);

        // 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
        mWeiboShareAPI.registerApp();
    }

    /**
     * flag is copied into req.scene and picks the WeChat destination, as the note below says for
     * sharing to the timeline.
     */
    public void share2weixin(int flag) {
        /**
         * 如果要分享图片到朋友圈，flag是WXSceneTimeline，不是WXScenceSession。
         */
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = MyConstants.SHARE_URL;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = context.getString(R.string.share_title);
            msg.description = context.getString(R.string.share_description);
            // The launcher icon is decoded on every call and used as the thumbnail next to the
            // share title and description.
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction tag for this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag;
            wxApi.sendReq(req);
        }
    }

    public void share2QQ() {
        final Bundle params = new Bundle();
        params.putString("title", context.getString(R.string.share_title));//必填
        params.putString("targetUrl", MyConstants.SHARE_URL);//必填
        params.putString("summary", context.getString(R.string.share_description));//选填
        params.putString("imageUrl", "http://img.example/logo.png");
        params.putString("appName", "应用名称");   //选填
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);
        // Bit 0 of mExtarFlag takes precedence: with both bits set, e.g. 3, only the qzone
        // auto-open toast appears.
        if ((mExtarFlag & 1) != 0) {
            Toast.makeText(context, "在好友选择列表会自动打开分享到qzone的弹窗~~~", Toast.LENGTH_LONG).show();
        } else if ((mExtarFlag & 2) != 0) {
            Toast.makeText(context, "在好友选择列表隐藏了qzone分享选项~~~", Toast.LENGTH_LONG).show();
        }
        doShareToQQ(params);
    }

    /**
     * Posts to the main handler because the QQ share call has to run on the main thread; params is
     * final so the Runnable can read it.
     */
    private void doShareToQQ(final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // When mTencent is null the Runnable does nothing, so the share is dropped without
                // any message to the user.
                if (null != MainNewActivity.mTencent) {
                    MainNewActivity.mTencent.shareToQQ((Activity) context, params, qqShareListener);
                }
            }
        });
    }

    /**
     * All three callbacks are empty, so QQ completion, cancel and error results have no effect
     * here.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }
    };

    public void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                            boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        if (mShareType == SHARE_CLIENT) {
            // If the Weibo client does not support the share API, a toast is shown and no request
            // is sent.
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                // Per the doc comment below, 10351 is the client API level from which
                // multi-message sharing works; e.g. level 10350 goes to sendSingleMessage instead.
                if (supportApi >= 10351) {
                    sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
                } else {
                    sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
                }
            } else {
                Toast.makeText(context, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
            }
        }
        else if (mShareType == SHARE_ALL_IN_ONE) {
            sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
     * 包括文本、图片、视频、音频。
     *
     * @see {@link #sendMultiMessage}
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                  boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Each flag fills its own field of the multi message, so text, image and webpage can all
        // be sent together.
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }

        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }

        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        if (mShareType == SHARE_CLIENT) {
            // SHARE_CLIENT hands the request straight to the installed Weibo client.
            mWeiboShareAPI.sendRequest((Activity) context, request);
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            // SHARE_ALL_IN_ONE authorizes with APP_KEY, REDIRECT_URL and SCOPE and passes the
            // stored token, or an empty string when AccessTokenKeeper has none.
            AuthInfo authInfo = new AuthInfo(context, MyConstants.APP_KEY, MyConstants.REDIRECT_URL, MyConstants.SCOPE);
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest((Activity) context, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // A newly granted token is parsed and saved so later all-in-one shares can
                    // send it instead of an empty one.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(context, newToken);
                    Toast.makeText(context, "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 注意：当{@link IWeiboShareAPI#getWeiboAppSupportAPI()}
     * <p/>
     * >= 10351 时，支持同时分享多条消息，
     * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     *
     * @see {@link #sendMultiMessage}
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                   boolean hasMusic, boolean hasVideo) {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // WeiboMessage has a single mediaObject slot, so later flags overwrite earlier ones: with
        // text, image and webpage all true only the webpage object is sent.
        if (hasText) {
            weiboMessage.mediaObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.mediaObject = getImageObj();
        }
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest((Activity) context, request);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // The text object carries the formatted template string from getSharedText.
        textObject.text = getSharedText();
        return textObject;
    }

    private String getSharedText() {
        String demoUrl = context.getString(R.string.weibosdk_demo_app_url);
        String templateWebpage = context.getString(R.string.weibosdk_demo_share_webpage_template);
        String shareDemo = context.getString(R.string.weibosdk_demo_share_webpage_demo);
        // The webpage template gets the demo text as its first argument and the app URL as its
        // second.
        templateWebpage = String.format(templateWebpage, shareDemo, demoUrl);
        return templateWebpage;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {

        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is generated on every call, so each webpage object gets its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = context.getString(R.string.share_title);
        mediaObject.description = context.getString(R.string.share_description);
        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = MyConstants.SHARE_URL;
        // Fallback text attached to the webpage object alongside title, description, thumbnail and
        // SHARE_URL as action URL.
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
}
