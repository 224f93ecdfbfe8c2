/*
 * Shows the user's scan history and lets the user clear it. initUI binds the back and delete
 * buttons, the list view and a confirmation dialog. initData requests /ScanHisList with the user
 * token and, on status 1, parses the reply with Gson and sets a new ScanHistoryAdapter on the
 * list. Confirming the dialog posts /ScanHisDel.
 */
package com.android.pelvinor.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.xiantao.R;
import com.google.gson.Gson;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 扫描历史
 * 
 */
public class ScanHistoryActivity extends BaseActivity {

	ImageView back;

	ImageView delete;

	ListView histroy_listview;

	CleanScanHistoryDialog cleanScanHistoryDialog;

	@Override
	public void onClick(View v) {

		// Back closes the screen. Delete only opens the confirmation dialog; the request waits for
		// the dialog's confirm callback.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.delete:
			cleanScanHistoryDialog.showDialog();
			break;

		}

	}

	@Override
	protected int layoutId() {
		return com.android.xiantao.R.layout.act_scan_history;
	}

	@Override
	protected void initData() {

		ApiHttpMap apiHttpMap = new ApiHttpMap();
		apiHttpMap.putDataMap("uid", Constant.mUToken);
		apiHttpMap.setHttpListener("/ScanHisList", new ApiHttpMap.HttpListener() {

			@Override
			public void onSuccess(String response, int status) {

				if (status == 1) {

					// If parsing or building the adapter throws, the exception is dropped and the
					// list keeps whatever adapter it already had.
					try {
						Gson gson = new Gson();
						List<ScanHistorModel.History> list = gson.fromJson(response,
								ScanHistorModel.class).data;

						ScanHistoryAdapter scanHistoryAdapter = new ScanHistoryAdapter(
								list, ScanHistoryActivity.this);

						// histroy_listview is assigned in initUI, so this callback relies on
						// initUI having run first.
						histroy_listview.setAdapter(scanHistoryAdapter);
					} catch (Exception e) {
					}

				}

			}
		});

	}

	@Override
	protected void initUI() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		delete = (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);

		histroy_listview = (ListView) findViewById(R.id.histroy_listview);

		cleanScanHistoryDialog = new CleanScanHistoryDialog(
				ScanHistoryActivity.this);
		cleanScanHistoryDialog
				.setComfirmOnClickListener(new CleanScanHistoryDialog.ComfirmOnClickListener() {

					@Override
					public void onClick() {

						// The dialog is dismissed before the request goes out, whatever the server
						// later replies.
						cleanScanHistoryDialog.dismiss();

						ApiHttpMap apiHttpMap = new ApiHttpMap();
						apiHttpMap.putDataMap("uid", Constant.mUToken);
						apiHttpMap.setHttpListener("/ScanHisDel",
								new ApiHttpMap.HttpListener() {

									@Override
									public void onSuccess(String response,
											int status) {

										// The list is cleared by setting a new empty adapter once
										// the server has deleted the history (status 1).
										if (status == 1) {
											List<ScanHistorModel.History> list = new ArrayList<ScanHistorModel.History>();

											ScanHistoryAdapter scanHistoryAdapter = new ScanHistoryAdapter(
													list, ScanHistoryActivity.this);

											histroy_listview
													.setAdapter(scanHistoryAdapter);
										}

									}
								});

					}
				});
	}

	@Override
	protected void userCall() {
	}

}
