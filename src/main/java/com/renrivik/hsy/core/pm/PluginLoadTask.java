/*
 * Runnable posted on PluginManager's handler that loads one plugin with the ".plg" suffix through
 * SdkProvider. The manager is passed as the callback argument, so onLoaded or onFailure updates
 * its map.
 */
package com.renrivik.hsy.core.pm;

import com.renrivik.hsy.core.sdk.SdkManager;
import com.renrivik.hsy.core.sdk.entry.SdkProvider;
import com.renrivik.hsy.core.sdk.suport.PluginInfo;

final class PluginLoadTask implements Runnable {
	private final PluginInfo pluginInfo;
	private PluginManager pluginManager;

	PluginLoadTask(PluginManager pluginManager, PluginInfo pluginInfo) {
		this.pluginManager = pluginManager;
		this.pluginInfo = pluginInfo;
	}

	@Override
	public final void run() {
		SdkProvider.loadPlugin(pluginManager.context, SdkManager.getInstance()
				.getEnvironment(), pluginInfo.plugName, pluginInfo.apiClsName,
				".plg", pluginManager, false);
	}
}
