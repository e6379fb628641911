/*
 * Process-wide, lazily created singleton holding the live activities that AppContext's lifecycle
 * callbacks add and remove; AppExit finishes every one not already finishing and empties the list.
 */
package com.veldelin.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，退出时统一关闭
 */
public class AppManager {

	private static AppManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void AppExit(Context context) {
		// The loop runs over a copy, so removals from the list while it iterates cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
