// Stand-in for the Sina Weibo SDK's AuthInfo: the app's Weibo key, redirect URL and scope. Nothing
// is authorised here (see SsoHandler), so nothing reads them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
