package com.pelvinor.manager;

import android.app.Activity;

import com.android.luofang.share.ShareController;

/**
 * Shares for the activity last given to initialize. The content already holds the link text, so
 * it is also the description, and no image is sent.
 */
public class ShareManager {
	private static ShareManager instance;
	private ShareController shareController;

	public static ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	public void initialize(Activity activity) {
		shareController = new ShareController(activity);
	}

	public void sharePyq(String content, String url) {
		shareController.sharePyq(content, url, null, content);
	}

	public void shareWeixin(String content, String url) {
		shareController.shareWeixin(content, url, null, content);
	}

	public void shareToQQ(String content, String url) {
		shareController.shareToQQ(content, url, null, content);
	}

	public void shareToQzone(String content, String url) {
		shareController.shareToQzone(content, url, null, content);
	}

	public void shareWeibo(String content, String url) {
		shareController.shareWeibo(content, url, null, content);
	}
}
