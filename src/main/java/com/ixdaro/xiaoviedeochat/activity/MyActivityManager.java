/*
 * Keeps a list of the activities that are alive. The application registers this object as its
 * lifecycle callback, so onActivityCreated adds each activity and onActivityDestroyed removes it.
 * finishAllActivity closes every activity still listed. There is one shared instance, which holds
 * strong references until each activity is destroyed or the list is cleared.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面（由 Application 登记每个页面的创建与销毁），退出登录或会话失效时全部关闭
 */
public class MyActivityManager implements Application.ActivityLifecycleCallbacks {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final MyActivityManager INSTANCE = new MyActivityManager();

	private final List<Activity> mActivities = new ArrayList<Activity>();

	private MyActivityManager() {
	}

	public static MyActivityManager getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public void finishAllActivity() {
		// Works on a copy and clears the list first. The onActivityDestroyed calls that follow
		// each finish then find nothing to remove, and the loop never walks a list that is being
		// changed.
		List<Activity> activities = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : activities) {
			// Skips activities that are already closing, so finish is not called on them a second
			// time.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		addActivity(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		removeActivity(activity);
	}

	/**
	 * The other lifecycle events do not change the list.
	 */
	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
