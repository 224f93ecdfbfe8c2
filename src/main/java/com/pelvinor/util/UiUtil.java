/*
 * Keeps one static DisplayMetrics for screen size and dp conversion. It starts from the system
 * resources until initialize swaps in a context's metrics.
 */
package com.pelvinor.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp 换算，initialize 时取当前界面的显示参数
 */
public class UiUtil {

	private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

	public static void initialize(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	public static int dip2px(float dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, plus 0.5 is 5.0, cast to 5.
		return (int) (dp * metrics.density + 0.5f);
	}
}
