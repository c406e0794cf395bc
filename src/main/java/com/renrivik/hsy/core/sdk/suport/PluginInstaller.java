package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

/**
 * DECLARATION: filled by issue 7.
 */
public final class PluginInstaller {
    public static PluginInfo a(Context context, String plugName, String suffix) {
        return null;
    }

    public static void a(Context context, PluginInfo info) {
    }

    public static void a() {
    }
}
