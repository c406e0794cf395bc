package com.renrivik.hsy.core;

import android.content.Context;
import android.content.Intent;

import com.renrivik.hsy.core.mpk.MpkModule;
import com.renrivik.hsy.core.pm.PluginManager;

/**
 * Holds the core modules: the plugin manager and the MPK module.
 */
public final class HsyCore {
    private static HsyCore instance;
    private final CoreModule[] modules;

    private HsyCore() {
        modules = new CoreModule[] { PluginManager.getInstance(), MpkModule.getInstance() };
    }

    public static synchronized HsyCore getInstance() {
        if (instance == null) {
            instance = new HsyCore();
        }
        return instance;
    }

    public void onCreate(Context context, Object... args) {
        for (CoreModule module : modules) {
            module.onCreate(context, args);
        }
        for (CoreModule module : modules) {
            module.onStart(context, args);
        }
    }

    public void onCommand(Context context, Intent intent) {
        for (CoreModule module : modules) {
            module.onCommand(context, intent);
        }
    }
}
