/*
 * Keeps a process-wide list of activities passed to addActivity, so that exit() can finish them
 * all at once and then drop them.
 */
package com.quavifen.widget;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的商家、商品页面，exit() 时一起关闭。单例，第一次调用时创建。
 */
public class ExitActivity {
	private static ExitActivity instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitActivity getInstance() {
		if (instance == null) {
			instance = new ExitActivity();
		}
		return instance;
	}

	// 添加Activity
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有记录的Activity
	public void exit() {
		// Activities stay referenced until exit() runs, and an activity added twice is finished
		// twice.
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is cleared after the loop, not inside it, so it is never changed while being
		// iterated.
		activityList.clear();
	}
}
