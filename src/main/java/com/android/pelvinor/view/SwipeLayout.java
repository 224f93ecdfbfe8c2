package com.android.pelvinor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row with two children: the bottom view (first child, the delete action) and the surface
 * view (last child, drawn on top). A horizontal drag to the left slides the surface aside by the
 * bottom view's width and shows the bottom view; a drag to the right closes it again. In PullOut
 * mode the bottom view comes in from the right edge together with the surface; in LayDown mode
 * it lies still at the right edge under the surface. Taps reach the children as usual.
 */
public class SwipeLayout extends FrameLayout {
	public enum ShowMode {
		LayDown, PullOut
	}

	private ShowMode mShowMode = ShowMode.PullOut;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mStartOffset;
	private int mOffset;
	private boolean mDragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setShowMode(ShowMode mode) {
		mShowMode = mode;
		requestLayout();
	}

	public View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setOffset(mOffset);
	}

	private void setOffset(int offset) {
		View bottomView = getBottomView();
		mOffset = Math.max(-bottomView.getWidth(), Math.min(0, offset));
		getSurfaceView().setTranslationX(mOffset);
		int bottomLeft = mShowMode == ShowMode.PullOut ? getWidth() + mOffset : getWidth() - bottomView.getWidth();
		bottomView.setTranslationX(bottomLeft - bottomView.getLeft());
	}

	/** Starts a drag once the finger has moved past the touch slop, more across than up or down. */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = mOffset;
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN was already recorded by onInterceptTouchEvent, which sees every touch first.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				setOffset(mStartOffset + (int) (ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// The direction of the drag decides: left leaves the row open, right closes it.
				setOffset(ev.getX() < mDownX ? -getBottomView().getWidth() : 0);
				mDragging = false;
			}
			return true;
		default:
			return true;
		}
	}
}
