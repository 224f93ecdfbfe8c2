/*
 * Draws A to Z evenly down its height and maps a touch's y to a letter. touchIndex holds the last
 * reported letter so sliding within one cell reports it once; it goes back to -1 on any other
 * action, so the next touch reports again. The listener must be set before the first touch.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A–Z index. Touching or sliding over a letter reports that letter once, until the
 * finger moves on to another one.
 */
public class QuickindexBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int touchIndex = -1;
	private OnSlideTouchListener onSlideTouchListener;

	public QuickindexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnSlideTouchListener(OnSlideTouchListener onSlideTouchListener) {
		this.onSlideTouchListener = onSlideTouchListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal cell; adding half the text size lowers the baseline so the
		// letter sits near the middle of its cell.
		float cellHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight / 2 + paint.getTextSize() / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Example: height 520 px and y 100 give 100 * 26 / 520 = 5, letter F; a y at or past
			// the height gives 26 or more, which the check below skips.
			int index = (int) (event.getY() * LETTERS.length / getHeight());
			if (index >= 0 && index < LETTERS.length && index != touchIndex) {
				touchIndex = index;
				onSlideTouchListener.onLetterTouched(LETTERS[index]);
			}
			break;
		default:
			touchIndex = -1;
			break;
		}
		// Returning true for ACTION_DOWN keeps the move and up events of that touch coming to this
		// view.
		return true;
	}

	public interface OnSlideTouchListener {
		void onLetterTouched(String letter);
	}
}
