/*
 * Handles broadcasts from the push SDK by branching on the integer action in the extras. For a
 * pass-through message it sends a receipt, records a push flag in preferences, parses the JSON
 * payload into a title and body, posts a notification that opens MainActivity, and marks the home
 * screen's message dot. For a client ID it stores the ID in Constant.cid and in preferences.
 */
package com.getui.demo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.xiantao.R;
import com.igexin.sdk.PushManager;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.HomeActivity;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.util.PreferenceUtil;

import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

	static boolean cidHaveUp = true;
	/**
	 * Shared across all receiver instances and calls. It is incremented before each non-covering
	 * notification, so the first such post uses 1112 and each later one gets a fresh id.
	 */
	static int mNotificationId = 1111;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.i("PushReceiver", "onReceive() action=" + bundle.getInt("action"));
		// A missing action key reads as 0 and falls to the default branch, and any other unlisted
		// action is ignored as well.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
				// Decoded with the platform default charset.
				String data = new String(payload);
				Log.e("PushReceiver", "Got Payload:" + data);
				 // Set before parsing, so the flag stays true even when the JSON fails to parse.
				 PreferenceUtil.putPreference(MyApplication.getInstance(), "push_flag", true);
				try {
					// 解析 JSON 格式的透传数据并发送通知
					JSONObject jsonObject = new JSONObject(data);
					String title = jsonObject.optString("ptitle");
					String content = jsonObject.optString("pcontent");
					// optString yields an empty string for a missing key, so a payload without
					// ptitle or pcontent still posts a notification. isCover is false, so every
					// message gets its own id.
					sendNotification(R.string.app_name, com.android.xiantao.R.drawable.logo,
							com.android.xiantao.R.drawable.logo, title, content, MainActivity.class, false);
				} catch (Exception e) {
					Log.e("PushReceiver", "Payload not shown: " + data, e);
				}
				// Runs after the try block, so the dot is set whether or not the notification was
				// posted. The null check covers the case where the home screen has no instance.
				if(HomeActivity.getInstance()!=null){
				HomeActivity.getInstance().setMessageDot();
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// Kept in the static field for in-process readers and also persisted under push_cid.
			com.pelvinor.constant.Constant.cid = cid;
			Log.i("PushReceiver", "PushDemoReceiver------" + "cid = " + cid);
			PreferenceUtil.putPreference(MyApplication.getInstance(), "push_cid", Constant.cid);

			break;
		default:
			break;
		}
	}

	/**
	 * 通知到通知栏
	 * isCover 为 true 时覆盖上一条通知，否则使用新的通知 id
	 * */
	public void sendNotification(int appNameRes, int logoRes, int small_logo, String title, String content,
			Class<?> goClass, boolean isCover) {
		Context appContext = MyApplication.getInstance();
		NotificationManager mNotificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification();
		// 设置通知的事件消息
		CharSequence contentTitle = title; // 通知栏标题
		CharSequence contentText = content; // 通知栏内容

		Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), logoRes);
		NotificationCompat.Builder m_builder = new NotificationCompat.Builder(appContext);
		m_builder.setAutoCancel(true);
		m_builder.setLargeIcon(icon);
		m_builder.setSmallIcon(small_logo);
		m_builder.setWhen(System.currentTimeMillis());
		m_builder.setContentTitle(contentTitle);
		m_builder.setContentText(contentText);
		m_builder.setTicker(contentTitle);
		m_builder.setDefaults(Notification.DEFAULT_SOUND);
		// With isCover true the previous id is reused, so notify replaces the last notification
		// instead of adding another one.
		if (!isCover) {
			mNotificationId++;
		}
		// 用户点击该通知后要触发的Intent
		Intent completingIntent = new Intent(appContext, goClass);
		 // The request code is appNameRes, so every call with the same resource and target class
		 // gets the same PendingIntent. FLAG_UPDATE_CURRENT updates that intent in place rather
		 // than creating a new one.
		 PendingIntent mPendingIntent = PendingIntent.getActivity(appContext, appNameRes, completingIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = mPendingIntent;
		m_builder.setContentIntent(mPendingIntent);
		mNotificationManager.notify(mNotificationId, m_builder.build());
	}

}
