/*
 * Shows a bottom share sheet in a PopupWindow and passes each tapped target to ShareController.
 * The constructor measures the visible window frame, creates the controller and inflates the sheet
 * once; show() wraps that same view in a new window each time. Call setShareData before a target
 * is tapped, because onClick forwards the four stored fields as they are.
 */
package com.android.luofang.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.xiantao.R;
import com.pelvinor.util.UiUtil;

public class SharePopMenu implements OnTouchListener, OnClickListener{
	private LinearLayout  copyContent, pyq, weixin, qq, qq_space, sina;
	private Button shareCancel;
	PopupWindow popupWindow = null;
	View parent;
	private Activity mActivity;
	private Context mContext;
	/**
	 * The visible part of the window, captured once in initData. Its top offset is subtracted from
	 * the screen height both for the popup height and for the dismiss threshold in onTouch.
	 */
	Rect displayFrame;
	private ShareController shareController;
	private String shareUrl,shareContent,img,description;
	public SharePopMenu(Activity activity) {
		this.mActivity = activity;
		mContext = activity.getApplicationContext();
		initData();
		initUI();
	}

	private void initData() {
		displayFrame = new Rect();
		mActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(displayFrame);
		shareController = new ShareController(mActivity);
	}

	
	private void initUI() {

		parent = LayoutInflater.from(mContext).inflate(R.layout.popup_share,null);
		parent.getBackground().setAlpha(400);
		// Touches on the sheet's root go to onTouch, while taps on each target row go to onClick.
		parent.setOnTouchListener(this);
		pyq = (LinearLayout) parent.findViewById(R.id.pyq);
		pyq.setOnClickListener(this);
		weixin = (LinearLayout) parent.findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		qq = (LinearLayout) parent.findViewById(R.id.qq);
		qq.setOnClickListener(this);
		qq_space = (LinearLayout) parent.findViewById(R.id.qq_space);
		qq_space.setOnClickListener(this);
		sina = (LinearLayout) parent.findViewById(R.id.sina);
		sina.setOnClickListener(this);
		shareCancel = (Button) parent.findViewById(R.id.shareCancel);
		shareCancel.setOnClickListener(this);
		copyContent=(LinearLayout) parent.findViewById(R.id.copyContent);
		copyContent.setOnClickListener(this);
	}


	/**
	 * Dismisses the window and drops it, so the next show() builds a new one. With no window open
	 * it does nothing.
	 */
	private void hidePopMenu() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	// Dismisses the popup when the touch lands above the share panel
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Example: on a 1920px screen with a frame top of 72 and a panel height of 900px, the
		// threshold is 948. A touch at y 500 dismisses; one at y 1200 returns false and reaches
		// the child views.
		int panelHeight = UiUtil.dip2px(300.0F);
		if (event.getY() < UiUtil.getScreenHeight()
				- panelHeight - displayFrame.top){
			popupWindow.dismiss();
			return true;	
			}
		return false;
	}
	public void setShareData(String shareContent,String shareUrl,String img,String description){
		this.shareContent=shareContent;
		this.shareUrl=shareUrl;
		this.img=img;
		this.description=description;
	}
	public void show() {
		
		// Clearing the old window first keeps at most one showing.
		hidePopMenu();
		View v = mActivity.getWindow().getDecorView();
		popupWindow = new PopupWindow(parent, LinearLayout.LayoutParams.MATCH_PARENT,
				UiUtil.getScreenHeight() - displayFrame.top);
		popupWindow.setAnimationStyle(R.style.AnimationFade_bottom);
		// With the background drawable below set, touches outside the window also dismiss it, and
		// the 0xb0-alpha black dims what lies behind.
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pyq:
			shareController.sharePyq(shareContent, shareUrl, img, description);
			break;
		case R.id.weixin:
			shareController.shareWeixin(shareContent,shareUrl,img,description);
			break;
		case R.id.qq:
			shareController.shareToQQ(shareContent,shareUrl,img,description);
			break;
		case R.id.qq_space:
			shareController.shareToQzone(shareContent,shareUrl,img,description);
			break;
		case R.id.sina:
			shareController.shareWeibo(shareContent,shareUrl,img,description);
			break;
		case R.id.copyContent:
			// Content and URL are joined with no separator, so "abc" and "def" are copied as
			// "abcdef".
			shareController.clipboard(mContext, shareContent+shareUrl, img,description);
			break;
		case R.id.shareCancel:
			// Only cancel closes the sheet; the share targets leave it open.
			hidePopMenu();
			break;
		}
	}
}
