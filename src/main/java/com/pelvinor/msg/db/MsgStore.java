/*
 * Exposes the stored push-arrival flag as an unread count through a single eagerly created shared
 * instance.
 */
package com.pelvinor.msg.db;

import com.pelvinor.application.MyApplication;
import com.pelvinor.util.PreferenceUtil;

/**
 * 未读消息：应用只保存推送到达的标记 "push_flag"（收到推送时置位，打开消息页时清除）
 */
public class MsgStore {

	private static MsgStore instance = new MsgStore();

	public static MsgStore getInstance() {
		return instance;
	}

	/**
	 * 有未读推送消息时为 1，否则为 0
	 */
	public int getUnreadMsgCnt() {
		// A flag that was never stored reads as false, so the count is 0.
		return PreferenceUtil.getPreferenceBoolean(MyApplication.getInstance(), "push_flag", false) ? 1 : 0;
	}
}
