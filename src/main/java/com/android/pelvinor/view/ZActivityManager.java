package com.android.pelvinor.view;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Keeps the app's open activities in the order they were added, so the app can finish them all
 * at once and reach the one most recently added.
 */
public class ZActivityManager {
	private static ZActivityManager instance;
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	public static ZActivityManager getInstance() {
		if (instance == null) {
			instance = new ZActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/** The most recently added activity that has not been removed, or null when there is none. */
	public Activity getLastActivity() {
		return activityList.isEmpty() ? null : activityList.getLast();
	}
}
