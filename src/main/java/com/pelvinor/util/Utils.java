/*
 * Holds one eagerly built, process-wide instance with whole-string regex checks for mainland
 * mobile numbers and portal page URLs, plus a null-tolerant string comparison. setContext only
 * stores a Context, and none of these methods read it.
 */
package com.pelvinor.util;

import android.content.Context;
import android.text.TextUtils;

public class Utils {

	private static Utils instance = new Utils();
	private Context context;

	public static Utils getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 大陆手机号：1 开头，第二位 3-9，共 11 位数字
	 */
	public boolean isMobileNO(String mobiles) {
		return mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 门户首页：.../Index/index/jid/{jid}.html 或 .../Index/index1/jid/{jid}.html
	 */
	public boolean isHomePage(String url) {
		// String.matches must consume the whole input, so only a query or fragment may follow
		// ".html", and a trailing path segment fails.
		return url.matches("https?://[^/]+/Index/index1?/jid/[^/?#]+\\.html([?#].*)?");
	}

	/**
	 * 用户中心页：.../User/index（大小写不限）
	 */
	public boolean isUserCenterPage(String url) {
		// The (?i) flag makes the scheme and the path case-insensitive; after "index" only end of
		// string, "/", ".", "?" or "#" may follow.
		return url.matches("(?i)https?://[^/]+/User/index([/.?#].*)?");
	}

	public boolean equals(String str1, String str2) {
		// TextUtils.equals treats two nulls as equal and returns false when only one is null.
		return TextUtils.equals(str1, str2);
	}
}
