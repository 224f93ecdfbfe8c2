/*
 * Shows a dialog in the BlackDialog style with the networkdialog layout, 180 dp wide. Its go view
 * forwards clicks to a ComfirmOnClickListener set by the caller. The dialog does not dismiss
 * itself on that click, so the caller decides what happens next.
 */
package com.android.pelvinor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiantao.R;
import com.pelvinor.util.MainUtils;

public class NetWorkDialog extends Dialog {
	private Context context;

	public NetWorkDialog(Context context) {
		super(context, R.style.BlackDialog);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.networkdialog, null);

		// The 180 dp width is converted to pixels with MainUtils.Dp2Px; the height wraps the
		// content.
		addContentView(layout, new LinearLayout.LayoutParams(
				MainUtils.Dp2Px(context, 180), LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView go=(TextView)layout.findViewById(R.id.go);
		go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The listener is read at click time, so it may be set after construction. With
				// none set, the click does nothing.
				if (comfirmOnClickListener != null) {
					comfirmOnClickListener.onClick();
				}
				
			}
		});
	}

	public void showDialog() {

		// Skips the call if the dialog is already showing. Touches outside the dialog cannot
		// cancel it.
		if (!isShowing()) {
			getWindow().setGravity(Gravity.CENTER);
			setCanceledOnTouchOutside(false);
			show();
		}
	}

	NetWorkDialog.ComfirmOnClickListener comfirmOnClickListener;

	public interface ComfirmOnClickListener {
		public void onClick();
	}

	public void setComfirmOnClickListener(
			NetWorkDialog.ComfirmOnClickListener comfirmOnClickListener) {
		this.comfirmOnClickListener = comfirmOnClickListener;
	}

}
