// Stand-in for the Tencent QQ SDK's QQToken: holds the QQ app id (no access token, as nobody logs in here).
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
