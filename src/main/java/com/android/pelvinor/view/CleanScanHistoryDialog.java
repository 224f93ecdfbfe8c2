/*
 * Shows a centred dialog 200 dp wide with confirm and cancel buttons. Cancel dismisses it, while
 * confirm only calls the listener the caller set and leaves dismissing to that listener.
 */
package com.android.pelvinor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiantao.R;
import com.pelvinor.util.MainUtils;

public class CleanScanHistoryDialog extends Dialog {

	private Context context;
	ComfirmOnClickListener comfirmOnClickListener;

	public CleanScanHistoryDialog(Context context) {
		super(context, R.style.BlackDialog);
		this.context = context;
		init();
	}

	private void init() {
		View contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_scan_history, null);
		// Width is fixed at 200 dp converted to pixels; height follows the content.
		addContentView(contentView,
				new LinearLayout.LayoutParams(MainUtils.Dp2Px(context, 200), LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView comfirm = (TextView) contentView.findViewById(R.id.comfirm);
		TextView cancle = (TextView) contentView.findViewById(R.id.cancle);
		comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, confirm does nothing and the dialog stays open.
				if (comfirmOnClickListener != null) {
					comfirmOnClickListener.onClick();
				}

			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * A call while the dialog is already showing is ignored, and touches outside the dialog do not
	 * close it.
	 */
	public void showDialog() {
		if (!isShowing()) {
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			setCanceledOnTouchOutside(false);
			show();
		}
	}

	public void setComfirmOnClickListener(
			ComfirmOnClickListener comfirmOnClickListener) {
		this.comfirmOnClickListener = comfirmOnClickListener;
	}

	public interface ComfirmOnClickListener {
		public void onClick();
	}

}
