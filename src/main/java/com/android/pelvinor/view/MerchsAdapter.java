/*
 * Binds a list of MerchListModel.Merch entries to swipeable rows, each showing a logo, a nickname,
 * a title and an unread dot when status is 0. Tapping a row's surface stores that merchant's
 * nickname and mid in static fields of MMerchsDetailActivity, then starts that activity, so the
 * fields are set before the start. Tapping the row's delete area hands uid, mid and pid to
 * ApiHttpMap with the /DeleteMerchantMsg path. On reply status 1 it posts message 2 to
 * MMerchListActivity.handler.
 */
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

public class MerchsAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference. getCount, getItem and both click listeners read
	 * entries from it by position.
	 */
	List<MerchListModel.Merch> merchs;
	Activity activity;

	public MerchsAdapter(List<MerchListModel.Merch> merchs, Activity activity) {

		this.merchs = merchs;
		this.activity = activity;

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
	 * Fixes the row position, and a view, at bind time so that a later click reads the entry for
	 * that row. Its own onClick is empty; each use overrides it.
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
	 * A new row is inflated on every call and convertView is not reused, so each position gets
	 * fresh views and fresh listeners.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_merchs, null);

		ImageView merch_icon = (ImageView) view.findViewById(R.id.merch_icon);
		TextView merch_title = (TextView) view.findViewById(R.id.merch_title);
		TextView merch_content = (TextView) view
				.findViewById(R.id.merch_content);
		final View merch_dot = view.findViewById(R.id.merch_dot);
		// Status 0 marks an unread entry and shows the dot. Any other value hides it.
		if (merchs.get(position).status == 0) {
			merch_dot.setVisibility(View.VISIBLE);

		} else {
			merch_dot.setVisibility(View.GONE);
		}

		merch_content.setText(merchs.get(position).ptitle);
		merch_title.setText(merchs.get(position).mnickname);

		ImageLoader.getInstance().displayImage(
				merchs.get(position).applogo, merch_icon,
				Options.getWelcomOptions());

		SwipeLayout swipeLayout = (SwipeLayout) view
				.findViewById(R.id.swipelayout);
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

		swipeLayout.getSurfaceView().setOnClickListener(
				new PositionClickListener(position, merch_dot) {

					public void onClick(View v) {
						Intent intent = new Intent(activity,
								MMerchsDetailActivity.class);
						MMerchsDetailActivity.titleString = merchs
								.get(index).mnickname;
						MMerchsDetailActivity.mid = merchs.get(index).mid;
						// Only the local dot is hidden here; the entry's status in merchs is left
						// unchanged.
						merch_dot.setVisibility(View.GONE);

						activity.startActivity(intent);
					}
				});

		LinearLayout ll_delete = (LinearLayout) view
				.findViewById(R.id.ll_delete);
		ll_delete.setOnClickListener(new PositionClickListener(position, merch_dot) {

			public void onClick(View v) {
				ApiHttpMap apiHttpMap = new ApiHttpMap();
				Log.e("pid", merchs.get(index).pid);
				apiHttpMap.putDataMap("uid", Constant.mUToken);
				apiHttpMap.putDataMap("mid", merchs.get(index).mid);
				apiHttpMap.putDataMap("pid", merchs.get(index).pid);
				apiHttpMap.setHttpListener("/DeleteMerchantMsg",
						new ApiHttpMap.HttpListener() {

							@Override
							public void onSuccess(String response, int status) {
								// Only a reply status of 1 sends the handler message; any other
								// status is ignored.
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
