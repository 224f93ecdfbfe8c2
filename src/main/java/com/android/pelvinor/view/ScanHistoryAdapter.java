/*
 * Binds scan history entries to rows showing the store nickname, the logo, the scanned url and a
 * relative time built from set_time, a timestamp in seconds. Tapping a row copies the text between
 * jid/ and .html in its url into ShareKey.J_ID and passes the url to MainActivity.refresh. It then
 * finishes the host activity and sends message 1 to MipcaActivityCapture.closeHandler.
 */
package com.android.pelvinor.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.xiantao.R;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.MipcaActivityCapture;
import com.pelvinor.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * 扫描历史
 * 
 */

public class ScanHistoryAdapter extends BaseAdapter {
	List<ScanHistorModel.History> list;
	Activity activity;

	public ScanHistoryAdapter(List<ScanHistorModel.History> list, Activity activity) {

		this.list = list;
		this.activity = activity;

	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class PositionClickListener implements android.view.View.OnClickListener {
		int index;

		public PositionClickListener(int index) {
			this.index = index;
		}

		public void onClick(View v) {
		}
	}

	public View getView(final int position, View view, ViewGroup parent) {

		view = LayoutInflater.from(activity).inflate(
				R.layout.item_scan_history, null);

		TextView store_name = (TextView) view.findViewById(R.id.store_name);
		store_name.setText(list.get(position).mnickname);

		ImageView img = (ImageView) view.findViewById(R.id.img);
		ImageLoader.getInstance().displayImage(list.get(position).applogo,
				img, Options.getWelcomOptions());

		TextView time = (TextView) view.findViewById(R.id.time);

		TextView url = (TextView) view.findViewById(R.id.url);

		// set_time is in seconds since the epoch. Long.parseLong throws NumberFormatException if
		// it is not numeric.
		long set_time = Long.parseLong(list.get(position).set_time);

		long from = set_time * 1000;
		long to = System.currentTimeMillis();

		// Each unit is rounded up. For example, 90 minutes elapsed gives minutes 90, hours
		// ceil(1.5)=2 and days ceil(0.0625)=1.
		long minutes = (long) Math.ceil((to - from) / 60.0F / 1000);
		long hours = (long) Math.ceil((to - from) / 60.0F / 60 / 1000);
		long days = (long) Math.ceil((to - from) / 24.0F / 60 / 60 / 1000);

		// Units are checked largest first: over 24 h shows the date, over 1 h the hour count, over
		// 60 s the minute count, otherwise the just-now text. In the 90-minute example, days-1 is
		// 0 but hours-1 is 1, so the row shows 2 with the hour suffix. With 30 s elapsed, minutes
		// is 1, so it falls through to just-now.
		if (days - 1 > 0) {

			time.setText(TimeStamp2Date(list.get(position).set_time,
					"yyyy/MM/dd"));

		}

		else {

			if (hours - 1 > 0) {
				time.setText(String.valueOf(hours) + "小时前");

			} else {

				if (minutes - 1 > 0) {
					time.setText(String.valueOf(minutes) + "分钟前");

				} else {
					time.setText("刚刚");

				}

			}
		}

		url.setText("二维码网址:" + list.get(position).url);

		view.setOnClickListener(new PositionClickListener(position) {

			public void onClick(View v) {

				String uriStr = list.get(index).url;
				int startIndex = uriStr.indexOf("jid/");
				int endIndex = uriStr.indexOf(".html");
				// Takes the text after jid/ up to .html. For a url ending in /jid/42.html, this
				// yields 42.
				ShareKey.J_ID = uriStr.substring(startIndex + 4, endIndex);

				MainActivity.getInstance().refresh(uriStr);
				activity.finish();
				MipcaActivityCapture.closeHandler.sendEmptyMessage(1);

			}
		});

		return view;

	}

	/**
	 * Multiplies the seconds timestamp by 1000 and formats it with SimpleDateFormat, which uses
	 * the device's default time zone.
	 */
	public String TimeStamp2Date(String timestampString, String formats) {

		Long timestamp = Long.parseLong(timestampString) * 1000;
		String date = new java.text.SimpleDateFormat(formats).format(new Date(
				timestamp));
		return date;
	}

}
