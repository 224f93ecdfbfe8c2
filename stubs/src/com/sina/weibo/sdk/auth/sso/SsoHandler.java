// Stand-in for the Sina Weibo SDK's SsoHandler: Weibo is not available here, so authorisation
// reports that through its listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorizeWeb(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("微博不可用"));
    }
}
