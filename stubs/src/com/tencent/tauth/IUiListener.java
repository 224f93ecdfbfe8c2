// Stand-in for the Tencent QQ SDK's IUiListener: the callback of QQ login, share and user-info requests.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
