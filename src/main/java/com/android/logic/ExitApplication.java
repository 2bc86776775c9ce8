/*
 * Process-wide singleton that collects activities as they register and finishes them together in
 * exit(). getInstance is synchronized, so only one instance is ever created, and lazily.
 */
package com.android.logic;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps every opened screen so the app can close them all at once.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// A repeated registration is skipped, so no screen is finished twice.
		if (!activityList.contains(activity))
			activityList.add(activity);
	}

	// 关闭所有页面；不结束进程（宿主进程由系统回收）
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}
		// Clearing the list stops it from holding finished screens.
		activityList.clear();
	}
}
