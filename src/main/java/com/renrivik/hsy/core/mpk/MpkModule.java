/*
 * Singleton core module that turns lifecycle callbacks into numbered commands on one shared
 * MpkBusiness instance.
 */
package com.renrivik.hsy.core.mpk;

import android.content.Context;
import android.content.Intent;

import com.renrivik.hsy.core.CoreModule;
import com.renrivik.hsy.core.QProcess;

public final class MpkModule implements CoreModule {
	private static MpkModule instance;

	public static MpkModule getInstance() {
		if (instance == null) {
			instance = new MpkModule();
		}
		return instance;
	}

	private MpkBusiness business = new MpkBusiness();

	private MpkModule() {
	}

	/**
	 * The event code and arguments are ignored; every event issues command 4.
	 */
	public final void onEvent(Context context, int event, Object... args) {
		business.command(context, 4);
	}

	@Override
	public final Object onCommand(Context context, Intent intent) {
		return null;
	}

	@Override
	public final void onCreate(Context context, Object... args) {
		// Command 1 always runs first. Command 2 follows only in the APK process, and command 5
		// only in the MPK process.
		business.command(context, 1);
		if (QProcess.isApkProcess()) {
			business.command(context, 2);
		}
		if (QProcess.isMpkProcess()) {
			business.command(context, 5);
		}
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onStart(Context context, Object... args) {
	}
}
