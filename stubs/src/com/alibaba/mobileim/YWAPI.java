// Stand-in for the Alibaba BaiChuan IM SDK's YWAPI: keeps the application and app key and gives
// YWIMKit handles. There is no IM server here.
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {
    private static Application application;
    private static String appKey;

    public static void init(Application application, String appKey) {
        YWAPI.application = application;
        YWAPI.appKey = appKey;
    }

    public static YWIMKit getIMKitInstance() {
        return new YWIMKit(application);
    }

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit(application);
    }
}
