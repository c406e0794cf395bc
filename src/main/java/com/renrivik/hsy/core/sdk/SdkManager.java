package com.renrivik.hsy.core.sdk;

import android.content.Context;
import android.content.Intent;

import com.renrivik.hsy.core.HsyCore;
import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.entry.SdkProvider;
import com.renrivik.mpkrunner.ApkRunner;
import com.renrivik.mpkrunner.HandlerProvider;

/**
 * Holds the SDK's environment: read from the settings that ship with the app until
 * setEnvironment replaces it.
 */
public final class SdkManager {
    public static final String KEY_MSG = "hsy.sdkManager.msg";
    public static final String MSG_ENVIRONMENT_CHANGED = "hsy.sdkManager.msg.environment.changed";
    private static SdkManager instance;
    private AppContext environment;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public synchronized AppContext getEnvironment() {
        if (environment == null) {
            HandlerProvider.loadSettings(ApkRunner.getApplicationContext());
            AppContext env = new AppContext();
            env.appId = intSetting("APP_ID");
            env.channelId = intSetting("CHANNEL_ID");
            env.appVer = intSetting("APP_VER");
            env.pkgName = HandlerProvider.getProperty("PKG_NAME");
            env.pkgVer = intSetting("PKG_VER");
            env.libVer = intSetting("LIB_VER");
            env.pluginVer = intSetting("PLUGIN_VER");
            env.mpkPkg = HandlerProvider.getProperty("MPK_PKG");
            env.pluginName = HandlerProvider.getProperty("PLUGIN_NAME");
            env.apiClsName = HandlerProvider.getProperty("API_CLS_NAME");
            env.templateVersion = intSetting("TEMPLATE_VERSION");
            env.templateType = intSetting("TEMPLATE_TYPE");
            environment = env;
        }
        return environment;
    }

    private static int intSetting(String key) {
        String value = HandlerProvider.getProperty(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public void setEnvironment(Context context, AppContext env) {
        synchronized (this) {
            environment = env;
        }
        Intent intent = new Intent();
        intent.putExtra(KEY_MSG, MSG_ENVIRONMENT_CHANGED);
        HsyCore.getInstance().onCommand(context, intent);
    }

    public static void setDataPoint(Context context, String eventId, String pInfo, String extend, String dParam) {
        SdkProvider.setDataPoint(context, getInstance().getEnvironment(), eventId, pInfo, extend, dParam);
    }
}
