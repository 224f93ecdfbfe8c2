/*
 * Supplies a custom chat title bar: a back button that finishes the hosting activity, a title from
 * the static username, and a call button that opens the dialer with the static mobile number.
 * These static fields are shared by every instance; username is read when the title view is built,
 * and mobile when the call button is pressed.
 */
package com.android.pelvinor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.android.xiantao.R;

public class ChatCustomUI extends IMChattingPageUI {
	public static String username;
	public static String userid;
	public static String mobile;
	ImageView back ;
	TextView title ;
	ImageView call ;
	private Activity activity;
	public ChatCustomUI(Pointcut pointcuts) {
		super(pointcuts);
	}

	@Override
	public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
		// The context is cast to Activity so the buttons can finish it and start the dialer; a
		// context that is not an Activity throws ClassCastException here.
		activity = (Activity) context;
		
		// Inflating against a throwaway RelativeLayout with attachToRoot false lets the layout's
		// root parameters resolve without attaching the view.
		View view = inflater.inflate(R.layout.demo_custom_chatting_title, new RelativeLayout(context),false);
		back = (ImageView) view.findViewById(com.android.xiantao.R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		title = (TextView) view.findViewById(com.android.xiantao.R.id.title);
		title.setText(username);
		
		call = (ImageView) view.findViewById(com.android.xiantao.R.id.call);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in instead of placing the
				// call.
				Intent i=new Intent(Intent.ACTION_DIAL);  
				Uri data=Uri.parse("tel:"+mobile);  
				i.setData(data); 
				activity.startActivity(i);
			}
		});
		return view;
	}
	@Override
	public boolean needHideTitleView(Fragment fragment,
			YWConversation conversation) {
 
		// Returning false keeps the custom title shown for every conversation.
		return false;
	}

}
