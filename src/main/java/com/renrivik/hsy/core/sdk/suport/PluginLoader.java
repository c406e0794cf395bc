package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

/**
 * DECLARATION: filled by issue 7.
 */
public final class PluginLoader {
    public static Class loadPlugin(Context context, PluginInfo info) {
        return null;
    }
}
