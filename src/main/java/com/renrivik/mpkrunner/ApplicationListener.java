/*
 * Receives HookManager's application-created and new-application-path callbacks from its dispatch
 * methods.
 */
package com.renrivik.mpkrunner;

import android.app.Application;

public interface ApplicationListener {

	void onApplicationCreate(Application app);
	
	void onNewApplication(String path);
}
