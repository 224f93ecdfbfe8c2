/*
 * Runs Weibo single sign-on and turns a valid result into a LoginModel that LoginUtil.sendUserInfo
 * sends on, with mLoginListener passed along. The constructor builds an SsoHandler from
 * ShareController's Weibo settings; this class implements WeiboAuthListener, so onComplete,
 * onCancel or onWeiboException ends each attempt.
 */
package com.android.luofang.thirdlogin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.luofang.model.LoginModel;
import com.android.luofang.share.ShareController;
import com.android.xiantao.R;
import com.pelvinor.application.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiBoLogin implements WeiboAuthListener {
	// QQ signs in as source 1 and WeChat as 3
	private static final int SOURCE = 2;
	/**
	 * Static, so each new WeiBoLogin replaces the handler that other code reaches through the
	 * class.
	 */
	public static SsoHandler mSsoHandler;
	private Activity activity;
	private LoginInterface mLoginListener;

	public WeiBoLogin(Activity activity, LoginInterface listener) {
		this.activity = activity;
		mLoginListener = listener;
		mSsoHandler = new SsoHandler(activity, new AuthInfo(activity,
				ShareController.weiboAppId, ShareController.REDIRECT_URL, ShareController.SCOPE));
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		// An invalid token ends the attempt here with a toast, before anything is saved or sent.
		if (!accessToken.isSessionValid()) {
			Toast.makeText(activity, R.string.auth_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		// Saving the token lets shareWeibo read it later through AccessTokenKeeper.
		AccessTokenKeeper.writeAccessToken(activity, accessToken);
		LoginModel model = new LoginModel();
		model.setOpenid(accessToken.getUid());//平台分配的id
		model.setMarking(accessToken.getToken());//授权码
		// Example: a Weibo sign-in always gets source 2, so the model reads openid = uid, marking
		// = token, source = 2.
		model.setSource(SOURCE);
		// Weibo's authorisation carries no nickname or avatar; the form post needs a value for each
		model.setNickname("");
		model.setAvatar("");
		// The model is complete here, so this call carries the attempt on to the login request.
		LoginUtil.sendUserInfo(activity, model, mLoginListener);
	}

	@Override
	public void onCancel() {
		Toast.makeText(activity, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(activity, R.string.auth_failure, Toast.LENGTH_SHORT).show();
		// The listener is told of the error with source 2 as the login type and the exception's
		// message as the error text.
		mLoginListener.onThirdLoginError(SOURCE, e.getMessage());
	}
}
