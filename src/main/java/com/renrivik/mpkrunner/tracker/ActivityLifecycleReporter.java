/*
 * Reports a data point for each activity create, resume, pause and destroy callback;
 * DataPointReporter.init registers it with HookManager. Each report carries the package and
 * version string, the current time in milliseconds as the parameter, and the activity's class name
 * as the value.
 */
package com.renrivik.mpkrunner.tracker;

import android.app.Activity;

import com.renrivik.mpkrunner.ActivityListener;

final class ActivityLifecycleReporter implements ActivityListener {

	/**
	 * Reports nothing, unlike the other callbacks.
	 */
	@Override
	public final void performCreateActivity(Activity activity) {
	}

	@Override
	public final void onActivityCreate(Activity activity) {
		DataPointReporter.reportDataPoint("hsy_mpk_activity_create", DataPointReporter.pkgVersion,
				Long.toString(System.currentTimeMillis()), activity.getClass().getName());
	}

	@Override
	public final void onActivityResume(Activity activity) {
		DataPointReporter.reportDataPoint("hsy_mpk_activity_resume", DataPointReporter.pkgVersion,
				Long.toString(System.currentTimeMillis()), activity.getClass().getName());
	}

	@Override
	public final void onActivityPause(Activity activity) {
		DataPointReporter.reportDataPoint("hsy_mpk_activity_pause", DataPointReporter.pkgVersion,
				Long.toString(System.currentTimeMillis()), activity.getClass().getName());
	}

	@Override
	public final void onActivityDestroy(Activity activity) {
		DataPointReporter.reportDataPoint("hsy_mpk_activity_destroy", DataPointReporter.pkgVersion,
				Long.toString(System.currentTimeMillis()), activity.getClass().getName());
	}
}
