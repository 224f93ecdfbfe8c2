package com.android.pelvinor.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiantao.R;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * List adapter for merchant rows; a row with status 0 shows an unread dot, which is hidden once
 * the row is opened.
 */
public class MerchsAdapter extends BaseAdapter {

	List<MerchListModel.Merch> ListDate;
	Activity activity;

	public MerchsAdapter(List<MerchListModel.Merch> ListDate, Activity activity) {

		this.ListDate = ListDate;
		this.activity = activity;

	}

	public int getCount() {
		return ListDate.size();
	}

	public Object getItem(int position) {
		return ListDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Carries the row position into the anonymous click handlers below, which read it back as
	 * index.
	 */
	public class VonClickListener implements android.view.View.OnClickListener {
		public int index;
		public View view;

		public VonClickListener(int index, View view) {
			this.index = index;
			this.view = view;
		}

		public void onClick(View v) {
		}
	}

	/**
	 * A fresh row is inflated on every call and convertView is never reused, so each listener set
	 * here belongs only to this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_merchs, null);

		ImageView merch_icon = (ImageView) view.findViewById(R.id.merch_icon);
		TextView merch_title = (TextView) view.findViewById(R.id.merch_title);
		TextView merch_content = (TextView) view
				.findViewById(R.id.merch_content);
		final View merch_dot = view.findViewById(R.id.merch_dot);
		if (ListDate.get(position).status == 0) {
			merch_dot.setVisibility(View.VISIBLE);

		} else {
			merch_dot.setVisibility(View.GONE);
		}

		merch_content.setText(ListDate.get(position).ptitle);
		merch_title.setText(ListDate.get(position).mnickname);

		ImageLoader.getInstance().displayImage(
				ListDate.get(position).applogo, merch_icon,
				Options.getWelcomOptions());

		SwipeLayout swipeLayout = (SwipeLayout) view
				.findViewById(R.id.swipelayout);
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

		// The static fields on the detail screen are filled before startActivity so that they hold
		// this row's values when that screen starts.
		swipeLayout.getSurfaceView().setOnClickListener(
				new VonClickListener(position, merch_dot) {

					public void onClick(View v) {
						Intent intent = new Intent(activity,
								MMerchsDetailActivity.class);
						MMerchsDetailActivity.titleString = ListDate
								.get(index).mnickname;
						MMerchsDetailActivity.mid = ListDate.get(index).mid;
						merch_dot.setVisibility(View.GONE);

						activity.startActivity(intent);
					}
				});

		LinearLayout ll_delete = (LinearLayout) view
				.findViewById(R.id.ll_delete);
		// The row is not removed from the list here; only a reply with status 1 tells the merchant
		// list screen, via message 2.
		ll_delete.setOnClickListener(new VonClickListener(position, merch_dot) {

			public void onClick(View v) {
				ApiHttpMap apiHttpMap = new ApiHttpMap();
				Log.e("pid", ListDate.get(index).pid);
				apiHttpMap.putDataMap("uid", Constant.mUToken);
				apiHttpMap.putDataMap("mid", ListDate.get(index).mid);
				apiHttpMap.putDataMap("pid", ListDate.get(index).pid);
				apiHttpMap.setHttpListener("/DeleteMerchantMsg",
						new ApiHttpMap.HttpListener() {

							@Override
							public void onSuccess(String response, int status) {
								if (status == 1) {
									MMerchListActivity.handler
											.sendEmptyMessage(2);
								}
							}
						});
			}
		});

		return view;
	}

}
