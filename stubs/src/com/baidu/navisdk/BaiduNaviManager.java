// Stand-in for the Baidu navigation SDK's BaiduNaviManager: there is no navigation engine here, so
// initialisation fails (and so does the key check) and the engine is never ready.
package com.baidu.navisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
            LBSAuthManagerListener authListener) {
        listener.engineInitStart();
        listener.engineInitFail();
        authListener.onAuthResult(-1, "没有导航引擎");
    }

    public boolean checkEngineStatus(Context context) {
        return false;
    }

    /** The engine is never ready, so no navigation is launched. */
    public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int mode, boolean realGps,
            int strategy, OnStartNavigationListener listener) {
    }

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }
}
