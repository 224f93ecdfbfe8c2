/*
 * Keeps one shared instance that holds a Context and a static reference to the current background
 * task, so any screen can reach it through getInstance and stop that task with cancelInBackground.
 */
package com.android.cuncaoxin.handler;

import android.content.Context;

import com.android.cuncaoxin.event.CommandTaskEvent;

/**
 * 记录当前界面和当前后台任务
 */
public class UICore {

	private static UICore instance = new UICore();
	private static CommandTaskEvent commandTaskEvent;
	private Context context;

	public static UICore getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public static CommandTaskEvent getCommandTaskEvent() {
		return commandTaskEvent;
	}

	/**
	 * 取消当前后台任务（如有）
	 */
	public void cancelInBackground() {
		if (commandTaskEvent != null) {
			// Passing true lets AsyncTask interrupt the worker thread if the task is already
			// running.
			commandTaskEvent.cancel(true);
		}
	}
}
