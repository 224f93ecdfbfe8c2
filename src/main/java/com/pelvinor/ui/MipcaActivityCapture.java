package com.pelvinor.ui;

import android.app.Activity;
import android.os.Handler;

public class MipcaActivityCapture extends Activity {

    public static Handler handler2;
}
