/*
 * User profile read from the server: ids, names, avatar, phone and balance, all kept as strings
 * and exposed only through getters.
 */
package com.android.luofang.model;

/**
 * 用户信息（mobile_userinfo 返回）
 */
public class UserModel {

	private String m_uid;
	private String m_jid;
	private String m_nickname;
	private String m_username;
	private String m_avatar;
	private String m_phone;
	/**
	 * The balance is text as received, not a number.
	 */
	private String u_balance;

	public String getM_uid() {
		return m_uid;
	}

	public String getM_jid() {
		return m_jid;
	}

	public String getM_nickname() {
		return m_nickname;
	}

	public String getM_username() {
		return m_username;
	}

	public String getM_avatar() {
		return m_avatar;
	}

	public String getM_phone() {
		return m_phone;
	}

	public String getU_balance() {
		return u_balance;
	}
}
