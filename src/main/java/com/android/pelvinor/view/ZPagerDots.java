/*
 * Call setDotsNum, then initDots to build that many dots, set both icons, then setCurrent to paint
 * them. Only setCurrent assigns images, so new dots show nothing until it runs, and a later icon
 * change shows only after the next setCurrent.
 */
package com.android.pelvinor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A row of page dots: the dot of the current page shows the selected icon, the others the normal one. */
public class ZPagerDots extends LinearLayout {
	private int dotsNum;
	private int normalIcon;
	private int selecteIcon;

	public ZPagerDots(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public ZPagerDots setDotsNum(int dotsNum) {
		this.dotsNum = dotsNum;
		return this;
	}

	public void initDots() {
		// Clearing first lets initDots run again without doubling the dots.
		removeAllViews();
		// A 4 dp margin on each side turned into pixels: at density 2.0 this is 8 px, so
		// neighbouring dots sit 16 px apart.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < dotsNum; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(dot, lp);
		}
	}

	public void setDotsNormalIcon(int drawableRes) {
		normalIcon = drawableRes;
	}

	public void setDotsSelecteIcon(int drawableRes) {
		selecteIcon = drawableRes;
	}

	/**
	 * A position outside 0 to child count minus 1 leaves every dot on normalIcon.
	 */
	public void setCurrent(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position ? selecteIcon : normalIcon);
		}
	}
}
