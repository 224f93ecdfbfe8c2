/*
 * Supplies a preset rotation animation whose start angle, end angle and duration come from the
 * caller.
 */
package com.pelvinor.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class MyAnimations {

	/**
	 * 绕自身中心旋转的动画，停在结束角度
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// Only the drawing stays rotated; the view's layout bounds and touch area are unchanged.
		rotate.setFillAfter(true);
		return rotate;
	}
}
