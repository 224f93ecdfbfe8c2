// Stand-in for the Tencent QQ SDK's UserInfo: QQ is not installed here, so the user-info request
// reports that through its listener.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ 未安装", "getUserInfo"));
    }
}
