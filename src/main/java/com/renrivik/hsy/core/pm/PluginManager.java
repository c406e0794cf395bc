/*
 * Singleton that loads plugins and routes core commands to them. onCreate must run first: it
 * registers PluginService as "pluginFetcher" and creates the handler that runs each
 * PluginLoadTask. A plugin name in the map moves from absent, to null while loading, to a
 * PluginLoader once onLoaded has created it. onFailure removes the name so a later request can
 * load it again.
 */
package com.renrivik.hsy.core.pm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renrivik.hsy.core.CoreModule;
import com.renrivik.hsy.core.sdk.SdkManager;
import com.renrivik.hsy.core.sdk.entry.PluginLoadCallback;
import com.renrivik.hsy.core.sdk.suport.PluginInfo;
import com.renrivik.mpkrunner.ManagerService;
import com.renrivik.mpkrunner.loader.PluginLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PluginManager implements Handler.Callback, CoreModule,
		PluginLoadCallback {

	private static PluginManager instance;

	public static PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	private Handler handler;
	// 已加载的loader列表
	Map plugins = Collections.synchronizedMap(new HashMap());
	Context context;

	private PluginManager() {
	}

	/**
	 * 加载插件
	 */
	public final void loadPlugin(PluginInfo pluginInfo) {
		// Null or empty names are ignored, as are names starting with hsyCore. A name already
		// present, whether loaded or still loading, is never queued twice.
		if (pluginInfo != null && pluginInfo.plugName != null
				&& pluginInfo.plugName.length() != 0) {
			if (pluginInfo.plugName.startsWith("hsyCore")) {
				return;
			}

			if (plugins.containsKey(pluginInfo.plugName)) {
				return;
			}

			// 正在加载中
			plugins.put(pluginInfo.plugName, null);

			// handler is null until onCreate, so calling this earlier throws NullPointerException.
			handler.post(new PluginLoadTask(this, pluginInfo));
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public final Object onCommand(Context context, Intent intent) {
		String command = intent.getStringExtra(SdkManager.KEY_MSG);
		// An environment-changed command re-reads the plugin list, and loadPlugin skips known
		// names, so only new plugins are queued. Every other command goes to a fresh
		// CommandDispatchThread so plugin callbacks do not block the caller.
		if (SdkManager.MSG_ENVIRONMENT_CHANGED.equals(command)) {
			List<PluginInfo> plugins = PluginLoader.loadPlugins(context,
					SdkManager.getInstance().getEnvironment());
			for (PluginInfo pluginInfo : plugins) {
				loadPlugin(pluginInfo);
			}
		} else {
			CommandDispatchThread dispatcher = new CommandDispatchThread(
					this, context, intent);
			dispatcher.start();
		}
		return null;
	}

	@Override
	public final void onCreate(Context context, Object... args) {
		this.context = context;

		ManagerService.regMessenger("pluginFetcher", new PluginService());
		handler = new Handler(this);
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onFailure(String plugName, int errCode, String errMsg) {
		Log.e("PluginManager", "load plugin " + plugName + " failure");
		plugins.remove(plugName);
	}

	@Override
	public final void onLoaded(PluginInfo info, Class apiCls) {
		try {
			// invokeOnCreate runs before the loader is stored, so dispatch never reaches a loader
			// that has not been created. If it throws, onFailure removes the name with code 102.
			PluginLoader loader = new PluginLoader(apiCls);
			loader.invokeOnCreate(context, info.dexLoader);
			plugins.put(info.plugName, loader);
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(info.plugName, 102, e.getMessage());
		}
	}

	@Override
	public final void onStart(Context context, Object... args) {
		this.context = context;
	}
}
