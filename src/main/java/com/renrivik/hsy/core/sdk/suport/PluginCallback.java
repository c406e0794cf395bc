/*
 * Outcome of PluginUpdater.update: the downloaded PluginInfo, or an error code (always 102 there)
 * with detail.
 */
package com.renrivik.hsy.core.sdk.suport;

public interface PluginCallback {
    void onComplete(PluginInfo info);

    void onError(int errorCode, String detail);
}
