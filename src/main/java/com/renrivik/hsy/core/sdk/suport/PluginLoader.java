/*
 * Turns an installed plugin file into its API class through a DexClassLoader. The loader is
 * created once per PluginInfo and kept on it, so later loads reuse the same loader and classes.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin's API class from its file.
 */
public final class PluginLoader {
    /**
     * The API class from a class loader over the plugin's file (kept in info.dexLoader, the
     * host's class loader its parent), or null.
     */
    public static Class loadPlugin(Context context, PluginInfo info) {
        try {
            if (info.dexLoader == null) {
                // Optimized output goes to the app-private "dex" directory; no native library path
                // is given.
                info.dexLoader = new DexClassLoader(info.savePath + info.fileName,
                        context.getDir("dex", 0).getAbsolutePath(), null,
                        PluginLoader.class.getClassLoader());
            }
            // apiClsName must be set; any failure is printed and gives null, and a loader already
            // built stays on info.
            return info.dexLoader.loadClass(info.apiClsName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
