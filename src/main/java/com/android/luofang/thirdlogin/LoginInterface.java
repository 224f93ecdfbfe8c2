package com.android.luofang.thirdlogin;

/** Told how a third-party sign-in (QQ, Weibo, WeChat) ended. */
public interface LoginInterface {
	void onThirdLoginSuccess(int loginType, String utoken);

	void onThirdLoginError(int loginType, String error);
}
