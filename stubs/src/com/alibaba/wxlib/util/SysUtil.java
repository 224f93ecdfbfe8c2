// Stand-in for the Alibaba BaiChuan IM SDK's SysUtil: there is no IM service process (TCMS) here.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

    public static void setApplication(Application application) {
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
