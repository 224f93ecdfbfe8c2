/*
 * Two helpers: a connectivity check through the application's ConnectivityManager, and a
 * dp-to-pixel conversion using the display density.
 */
package com.pelvinor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvinor.application.MyApplication;

public class MainUtils {

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * dp 转 px
	 */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
		// plus 0.5 is 5.0, cast to 5.
		return (int) (dp * scale + 0.5f);
	}
}
