/*
 * Entry point of the runner app. Hooks and startup setup run when the class loads; onCreate hands
 * the app context to ApkRunner and keeps the parent class loader when that loader's dex path ends
 * in _.jar.
 */
package com.renrivik.mpkrunner;

import android.app.Application;

import java.lang.reflect.Field;

public final class RunnerApplication extends Application {
	public static ClassLoader parentLoader = null;

	public RunnerApplication() {
	}
	static {
        HookInstaller.installHooks();
		StartupInit.init();
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();

		ApkRunner.attachApplicationContext(getApplicationContext());
	    
	    HookInstaller.prepare();
	    
	    // use the parent loader if it was loaded from a "_.jar"
	    try {
			// If this native library fails to load, the UnsatisfiedLinkError skips the whole
			// parent-loader check.
			System.loadLibrary("megjb");

			ClassLoader cl = getClassLoader();
			ClassLoader pcl = cl.getParent();
			String rawPath = null;
			try {
				// The path is read from mRawDexPath on the loader's own class, or else from
				// BaseDexClassLoader's originalPath; if both reads fail, rawPath stays null and
				// parentLoader is left unset.
				Field rawPathField = pcl.getClass().getDeclaredField("mRawDexPath");
				rawPathField.setAccessible(true);
				rawPath = (String) rawPathField.get(pcl);
			} catch (Exception e) {
				try {
					Field field = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("originalPath");
					field.setAccessible(true);
					rawPath = (String) field.get(pcl);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (rawPath != null && rawPath.endsWith("_.jar")) {
				RunnerApplication.parentLoader = pcl;
			}
		} catch (UnsatisfiedLinkError e) {
        }

		QlLogger.info("RunnerApplication", "onCreate");
	}

}
