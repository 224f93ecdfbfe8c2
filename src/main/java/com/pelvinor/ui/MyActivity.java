package com.pelvinor.ui;

import android.app.Activity;

public class MyActivity extends Activity {

    public static boolean refreshHeader = false;

    private static MyActivity mInstance;

    public static MyActivity getInstance() {
        return mInstance;
    }

    public void getUserInfo() {
    }
}
