/*
 * An entry of the chat list, a merchant or one of its shops. The three-argument constructor sets
 * name, userid and mobile; nickname and avatar can only be set afterwards and have no getters.
 */
package com.pelvinor.bean;

/**
 * 聊天列表中的一项：商家本身或它的一个店铺
 */
public class ChatBean {

	private String name;
	private String userid;
	private String mobile;
	private String nickname;
	private String avatar;

	public ChatBean() {
	}

	public ChatBean(String name, String userid, String mobile) {
		this.name = name;
		this.userid = userid;
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public String getUserid() {
		return userid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
