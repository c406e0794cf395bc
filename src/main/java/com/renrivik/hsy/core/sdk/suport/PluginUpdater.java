package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

/**
 * DECLARATION: filled by issue 7.
 */
public final class PluginUpdater {
    public static void a() {
    }

    public static void b() {
    }

    public static void a(Context context, PluginInfo info, PluginCallback callback) {
    }
}
