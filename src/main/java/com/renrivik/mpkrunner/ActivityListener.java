/*
 * Callbacks HookManager forwards to each registered listener at activity create, resume, pause and
 * destroy.
 */
package com.renrivik.mpkrunner;

import android.app.Activity;

public interface ActivityListener {
	
	void performCreateActivity(Activity activity);

	void onActivityCreate(Activity activity);

	void onActivityDestroy(Activity activity);

	void onActivityPause(Activity activity);

	void onActivityResume(Activity activity);
	
}
