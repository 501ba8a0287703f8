package com.cybetix.model.server;

import com.cybetix.common.MyConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 * Sends account requests to the remote server, such as login, registration, password changes,
 * profile edits, feedback and mobile codes. Each method posts the caller's string as the body to
 * one endpoint under MyConstants.HOST and delivers the reply to the StringCallback. The endpoints
 * fall under three paths: /User, /Data for feedback, and /CeYun for changeInfo and resetPassword.
 * One object is created lazily by getInstance and holds only its URLs.
 */
public class UserServer implements IUserServer {

    /**
     * Set by the first getInstance call and reused afterwards.
     */
    public static UserServer instance;

    /**
     * Unlike the other server classes, the URLs are instance fields, built once when the single
     * instance is constructed.
     */
    private final String loginUrl = MyConstants.HOST + "/User/LoginJson.aspx";
    private final String feedbackUrl = MyConstants.HOST + "/Data/UserFeedbackJson.aspx";

    private final String registUrl = MyConstants.HOST + "/User/RegisterForVerifyCodeJson.aspx";
    private final String changePasswordUrl = MyConstants.HOST + "/User/UpdatePwdForOldJson.aspx";
    private final String changeInfoUrl = MyConstants.HOST + "/CeYun/MemberInfoUpdate.aspx";
    private final String resetPasswordUrl = MyConstants.HOST + "/CeYun/UpdatePwd.aspx";
    private final String sendMobileCodeUrl = MyConstants.HOST + "/User/SendMobileCode.aspx";

    private UserServer(){}

    /**
     * synchronized so concurrent first calls cannot build two instances, and with them two copies
     * of the URL fields.
     */
    public static synchronized UserServer getInstance(){
        if(instance == null){
            instance = new UserServer();
        }
        return instance;
    }


    @Override
    public void feedback(String data, StringCallback callback) {
        // Feedback goes to the /Data path, while the login and registration endpoints sit under
        // /User.
        OkHttpUtils.postString()
                .url(feedbackUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void login(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(loginUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void regist(String data, StringCallback callback) {
        // regist posts to the verify-code registration endpoint, so the body carries whatever that
        // endpoint expects.
        OkHttpUtils.postString()
                .url(registUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void changePassword(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(changePasswordUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void changeInfo(String data, StringCallback callback) {
        // changeInfo and resetPassword use the /CeYun path rather than /User.
        OkHttpUtils.postString()
                .url(changeInfoUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void resetPassword(String data, StringCallback callback) {
        OkHttpUtils.postString()
                .url(resetPasswordUrl)
                .content(data)
                .build()
                .execute(callback);
    }

    @Override
    public void sendMobileCode(String data, StringCallback callback) {
        // The data string is sent unchanged; this class adds no encoding of its own.
        OkHttpUtils.postString()
                .url(sendMobileCodeUrl)
                .content(data)
                .build()
                .execute(callback);
    }

}
