/*
 * Stores a Weibo token's uid, access token, expiry and refresh token in the private preferences
 * file weibo_token, and rebuilds a token from them. The saved expiry is an absolute time in
 * milliseconds, while parseAccessToken reads expires_in as seconds from now, so readAccessToken
 * converts between the two.
 */
package com.pelvinor.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 把微博授权令牌保存在 SharedPreferences 中
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_token";

	/**
	 * 保存 uid、access_token、过期时刻（毫秒）和 refresh_token
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so a readAccessToken right after sees the new values.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_in", token.getExpiresTime())
				.putString("refresh_token", token.getRefreshToken())
				.commit();
	}

	/**
	 * 读出保存的令牌；未保存时令牌为空、已过期
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		long expiresTime = pref.getLong("expires_in", 0);
		Bundle bundle = new Bundle();
		bundle.putString("uid", pref.getString("uid", ""));
		bundle.putString("access_token", pref.getString("access_token", ""));
		// Example: a saved expiry 60 000 ms ahead of now gives "60", valid for one more minute;
		// with nothing saved the result is far below zero, so the token counts as expired.
		bundle.putString("expires_in", String.valueOf((expiresTime - System.currentTimeMillis()) / 1000));
		bundle.putString("refresh_token", pref.getString("refresh_token", ""));
		return Oauth2AccessToken.parseAccessToken(bundle);
	}
}
