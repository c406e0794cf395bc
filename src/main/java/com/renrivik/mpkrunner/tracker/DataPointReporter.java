/*
 * Sends analytics data points through SdkManager.setDataPoint, each tagged with a package and
 * version string. init must run first: it stores the context that reportDataPoint needs, builds
 * the version string and registers the activity lifecycle reporter. Reports made before init are
 * dropped. One CellInfo is also cached, and reset clears it.
 */
package com.renrivik.mpkrunner.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renrivik.hsy.core.sdk.SdkManager;
import com.renrivik.hsy.core.sdk.suport.CellInfo;
import com.renrivik.mpkrunner.HookManager;

public class DataPointReporter {
	/**
	 * Left package-visible so the lifecycle reporter can send it. It holds "package|versionCode",
	 * such as "com.example.app|12", or only the package name if the lookup failed.
	 */
	static String pkgVersion;
	private static Context appContext;
	private static CellInfo cellInfo;

	/**
	 * Synchronized so concurrent first calls create a single CellInfo; later calls return the
	 * cached one whatever context they pass.
	 */
	public static synchronized CellInfo getCellInfo(Context context) {
		if (cellInfo == null)
			cellInfo = new CellInfo(context);
		return cellInfo;
	}

	public static void reset() {
		cellInfo = null;
	}

	public static void init(Context context) {
		appContext = context;
		pkgVersion = appContext.getPackageName();
		try {
			PackageInfo packageInfo = appContext.getPackageManager()
					.getPackageInfo(pkgVersion, 0);
			// The version code is appended after '|' only when the package lookup succeeds.
			pkgVersion = new StringBuilder(pkgVersion).append('|')
					.append(Integer.toString(packageInfo.versionCode))
					.toString();
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
		}
		HookManager.getInstance().addActivityListener(new ActivityLifecycleReporter());
	}

	public static void reportInstall(String pkg) {
		reportDataPoint("hsy_mpk_req_install", pkgVersion, pkg, null);
	}

	public static void reportShortcut() {
		reportDataPoint("hsy_mpk_req_shortcut", pkgVersion, null, null);
	}

	public static void reportNotify() {
		reportDataPoint("hsy_mpk_req_notify", pkgVersion, null, null);
	}

	public static void reportValue(int value) {
		reportDataPoint("", pkgVersion, Integer.toString(value), null);
	}

	public static void reportBlank() {
		reportDataPoint("", pkgVersion, null, null);
	}

	/**
	 * Drops the event when init has not run. The pkgVersion parameter shadows the field, so
	 * callers choose which string is sent.
	 */
	public static void reportDataPoint(String event, String pkgVersion,String param, String value) {
		if (appContext != null)
			SdkManager.setDataPoint(appContext, event, pkgVersion, param,value);
	}
}
