/*
 * Holds a third-party sign-in's user data for the login call; the sign-in code fills it through
 * the setters and then hands it on.
 */
package com.android.luofang.model;

/**
 * 第三方登录得到的用户信息，提交给 sdkLogin
 */
public class LoginModel {

	private String avatar;
	/**
	 * In the Weibo sign-in, marking carries the access token.
	 */
	private String marking;
	private String nickname;
	/**
	 * openid is the id the platform gave the user.
	 */
	private String openid;
	/**
	 * source tells which platform signed in; the Weibo sign-in sets 2.
	 */
	private int source;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMarking() {
		return marking;
	}

	public void setMarking(String marking) {
		this.marking = marking;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
