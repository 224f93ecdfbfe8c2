package com.android.cuncaoxin.event;

import android.os.AsyncTask;

import com.android.cuncaoxin.handler.UICore;

/**
 * 后台任务；新建的任务成为 UICore 的当前任务
 */
public abstract class CommandTaskEvent extends AsyncTask<Object, Object, Object> {

	public CommandTaskEvent() {
		UICore.getInstance().setCommandTaskEvent(this);
	}
}
