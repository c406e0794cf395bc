/*
 * Binds to the local manager service for one APK path. When the service connects, it looks up the
 * ApkInfo for that path and marks it as currently running. It then links that ApkInfo and the
 * ManagerService to each other and launches it. The connected flag tracks the binding state.
 */
package com.renrivik.mpkrunner;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ApkServiceConnection implements ServiceConnection {

	String apkPath;

	boolean connected;

	private Context context;
	private ApkInfo apkInfo;

	public ApkServiceConnection(Context c, String path) {
		this.context = c.getApplicationContext();
		this.apkPath = path;
	}

	/**
	 * Call only after onServiceConnected has run, since apkInfo is set there.
	 */
	public final void launchApk() {
		apkInfo.launch();
	}

	public final void unbind() {
		context.unbindService(ApkRunner.sConnection);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		connected = true;
		QlLogger.debug("ApkRunner", "Local service connected, binder=" + binder);
		apkInfo = ApkRunner.getApkInfo(this.context, this.apkPath);
		ApkRunner.setCurrentRunning(apkInfo);
		// The cast requires the bound service to return a LocalBinder.
		ManagerService mgr = ((LocalBinder) binder).getService();
		mgr.setApkInfo(apkInfo);
		apkInfo.setManagerService(mgr);
		apkInfo.launch();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		connected = false;
		QlLogger.debug("ApkRunner", "Local service disconnected");
	}
}
