/*
 * Binds MessageModel.Merch chat summaries to swipeable rows showing a logo, a nickname, the last
 * message and an unread dot for status 0. Tapping a row fills ChatCustomUI's static userid,
 * username and mobile, then asks the application's IM kit for a chatting intent keyed by
 * to_openim_uid and starts it. For rows that were unread, it then calls cleanDot, which posts uid
 * and mid to /MerchantChats_User. The delete area posts uid and mid to /DeleteMerchantChats and,
 * on reply status 1, sends message 1 to MMessageActivity.handler.
 */
package com.android.pelvinor.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageMerchAdapter extends BaseAdapter {

	Activity activity;
	List<MessageModel.Merch> merchs;

	public MessageMerchAdapter(List<MessageModel.Merch> messages, Activity activity) {
		this.activity = activity;
		this.merchs = messages;
	}

	public int getCount() {
		return merchs.size();
	}

	public Object getItem(int position) {
		return merchs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row position and the row's dot view, both fixed when the row is bound, so a click
	 * acts on that row's entry and hides that row's dot.
	 */
	public class PositionClickListener implements android.view.View.OnClickListener {
		public int index;
		public View view;

		public PositionClickListener(int index, View view) {
			this.index = index;
			this.view = view;
		}

		public void onClick(View v) {
		}
	}

	/**
	 * A fresh row is inflated on each call; convertView is not reused.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_message_merch, null);
		SwipeLayout swipeLayout = (SwipeLayout) view
				.findViewById(R.id.swipelayout);
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		LinearLayout ll_delete = (LinearLayout) view
				.findViewById(R.id.ll_delete);
		final View merch_dot = view.findViewById(R.id.merch_dot);
		if (merchs.get(position).status == 0) {
			merch_dot.setVisibility(View.VISIBLE);
		}else{
			merch_dot.setVisibility(View.GONE);
		}
		
		ImageView merch_icon = (ImageView) view.findViewById(R.id.merch_icon);
		ImageLoader.getInstance().displayImage(merchs.get(position).applogo,
				merch_icon, Options.getWelcomOptions());
		TextView merch_title = (TextView) view.findViewById(R.id.merch_title);
		merch_title.setText(merchs.get(position).mnickname);
		
		TextView merch_content = (TextView) view
				.findViewById(R.id.merch_content);
		merch_content.setText(merchs.get(position).content_last);

		swipeLayout.getSurfaceView().setOnClickListener(
				new PositionClickListener(position,merch_dot) {

					public void onClick(View v) {
						    // ChatCustomUI's static fields are assigned before the intent is
						    // built, so they hold this row's contact by the time startActivity
						    // runs.
						    ChatCustomUI.userid=merchs.get(index).to_openim_uid;
							ChatCustomUI.username=merchs.get(index).mnickname;
							ChatCustomUI.mobile=merchs.get(index).to_mobile;
							Intent intent = MyApplication.getInstance()
									.getIMKit()
									.getChattingActivityIntent(merchs.get(index).to_openim_uid);
						    activity.startActivity(intent);
						    
						    // hides the unread dot passed to the listener
						    view.setVisibility(View.GONE);
						    
						    // cleanDot runs only for rows whose status was 0. The model's status
						    // itself is not changed here.
						    if(merchs.get(index).status==0){
						    cleanDot(merchs.get(index).mid);
						    }
					}
				});

		ll_delete.setOnClickListener(new PositionClickListener(position,merch_dot) {

			public void onClick(View v) {
				ApiHttpMap apiHttpMap = new ApiHttpMap();
				apiHttpMap.putDataMap("uid", Constant.mUToken);
				apiHttpMap.putDataMap("mid", merchs.get(index).mid);
				apiHttpMap.setHttpListener("/DeleteMerchantChats",
						new ApiHttpMap.HttpListener() {

							@Override
							public void onSuccess(String response, int status) {
								if (status == 1) {
									MMessageActivity.handler
											.sendEmptyMessage(1);
								}
							}
						});
			}
		});

		return view;
	}

	/**
	 * Posts the user token and the merchant id to /MerchantChats_User; the reply body and status
	 * are not inspected.
	 */
	public void cleanDot(String mid) {
		ApiHttpMap apiHttpMap = new ApiHttpMap();
		apiHttpMap.putDataMap("uid", Constant.mUToken);
		apiHttpMap.putDataMap("mid", mid);
		apiHttpMap.setHttpListener("/MerchantChats_User",
				new ApiHttpMap.HttpListener() {

					@Override
					public void onSuccess(String response, int status) {

					}
				});
	}
}
