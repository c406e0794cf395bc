/*
 * Central hub that fans activity and application lifecycle events out to registered listeners.
 * Callers register ActivityListener and ApplicationListener objects, then call the dispatch
 * methods. Each dispatch method walks the matching list in registration order and invokes one
 * callback on every listener. The listener lists and the plugin registry are created on first add,
 * so dispatching before any registration does nothing. The instance comes from getInstance, which
 * reads a LazyValue built by ManagerFactory.
 */
package com.renrivik.mpkrunner;

import android.app.Activity;
import android.app.Application;

import com.renrivik.mpkrunner.loader.LazyValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HookManager {
	
	/**
	 * These lists stay null until the first add; the dispatch methods test for null and treat it
	 * as having no listeners.
	 */
	private List activityListeners;
	private List applicationListeners;
	private PluginRegistry plugins;
	
	private static final LazyValue instanceHolder = new ManagerFactory();

	public static HookManager getInstance() {
		return (HookManager)instanceHolder.get();
	}
	
	/**
	 * The other dispatch methods loop the same way. A listener added twice is called twice.
	 * Listeners must not be added from inside a callback, since the ArrayList iterator would then
	 * throw ConcurrentModificationException.
	 */
	public final void dispatchPerformCreate(Activity activity) {
		if (activityListeners != null && activityListeners.size() > 0) {
			Iterator it = activityListeners.iterator();
			while (it.hasNext()) {
				ActivityListener listener = (ActivityListener)it.next();
				listener.performCreateActivity(activity);
			}
		}
	}

	public final void dispatchApplicationCreate(Application app) {
		if (applicationListeners != null && applicationListeners.size() > 0) {
			Iterator it = applicationListeners.iterator();
			while (it.hasNext()) {
				ApplicationListener l = (ApplicationListener) it.next();
				l.onApplicationCreate(app);
			}
		}
	}

	public final void addActivityListener(ActivityListener listener) {
		if (activityListeners == null) {
			activityListeners = new ArrayList();
		}
		// There is no duplicate check, so the order of calls follows the order of adds.
		activityListeners.add(listener);
	}

	public final void addApplicationListener(ApplicationListener listener) {
		if (applicationListeners == null) {
			applicationListeners = new ArrayList();
		}
		applicationListeners.add(listener);
	}
	
	public final void addPlugin(Plugin plugin) {
		if (plugins == null) {
			plugins = new PluginRegistry();
		}
		plugins.add(plugin);
	}
	
	/**
	 * Tells each application listener the path of a new application, in registration order.
	 */
	public final void dispatchNewApplication(String path) {
		if (applicationListeners != null && applicationListeners.size() > 0) {
			Iterator it = applicationListeners.iterator();
			while (it.hasNext()) {
				ApplicationListener l = (ApplicationListener) it.next();
				l.onNewApplication(path);
			}
		}

	}

	public final void dispatchActivityCreate(Activity activity) {
		if (activityListeners != null && activityListeners.size() > 0) {
			Iterator it = activityListeners.iterator();
			while (it.hasNext()) {
				ActivityListener listener = (ActivityListener) it.next();
				listener.onActivityCreate(activity);
			}
		}
	}

	public final void dispatchActivityResume(Activity activity) {
		if (activityListeners != null && activityListeners.size() > 0) {
			Iterator it = activityListeners.iterator();
			while (it.hasNext()) {
				ActivityListener listener = (ActivityListener) it.next();
				listener.onActivityResume(activity);
			}
		}
	}

	public final void dispatchActivityPause(Activity activity) {
		if (activityListeners != null && activityListeners.size() > 0) {
			Iterator it = activityListeners.iterator();
			while (it.hasNext()) {
				ActivityListener listener = (ActivityListener) it.next();
				listener.onActivityPause(activity);
			}
		}
	}

	public final void dispatchActivityDestroy(Activity activity) {
		if (activityListeners != null && activityListeners.size() > 0) {
			Iterator it = activityListeners.iterator();
			while (it.hasNext()) {
				ActivityListener listener = (ActivityListener) it.next();
				listener.onActivityDestroy(activity);
			}
		}
	}
}
