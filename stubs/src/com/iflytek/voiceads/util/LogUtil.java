// Stand-in for the iFlytek ad SDK's LogUtil: logs, and shows messages as toasts.
package com.iflytek.voiceads.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** level is the SDK's message level; every level is shown here. */
    public static void showMessage(Context context, String msg, int level) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
