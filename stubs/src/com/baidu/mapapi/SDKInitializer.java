// Stand-in for the Baidu map SDK's SDKInitializer: keeps the context; there is no map engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context;
    }
}
