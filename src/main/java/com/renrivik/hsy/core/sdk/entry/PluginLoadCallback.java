/*
 * Callback for loading a plugin: its PluginInfo and loaded API class, or its name with an error
 * code and message.
 */
package com.renrivik.hsy.core.sdk.entry;

import com.renrivik.hsy.core.sdk.suport.PluginInfo;

public interface PluginLoadCallback {
    void onLoaded(PluginInfo info, Class apiCls);

    void onFailure(String plugName, int errCode, String errMsg);
}
