// Stand-in for the Tencent QQ SDK (QQ is not installed here): the answer to a QQ request.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
