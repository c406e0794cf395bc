/*
 * Finds installed plugin files. A record registered through setInstalled, keyed by plugName plus
 * suffix, is preferred while its file exists; otherwise the plugins folder is scanned for the
 * highest version. folder and fileName are shared with PluginUpdater, so a download lands under
 * the name the scan parses back.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

import com.renrivik.hsy.core.sdk.SdkManager;
import com.renrivik.hsy.core.sdk.util.ResourceUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The plugins installed in the plugins folder, each file named <plugName>_<version><suffix>.
 */
public final class PluginInstaller {
    /**
     * Synchronized, so setInstalled and getInstalled may run on different threads.
     */
    private static final Map installed = Collections.synchronizedMap(new HashMap());

    static String folder(Context context) {
        // One folder per app id of SdkManager's environment; it can be null, which PluginUpdater
        // treats as lack of storage.
        return ResourceUtil.getPluginsFolder(context,
                String.valueOf(SdkManager.getInstance().getEnvironment().getAppId()));
    }

    static String fileName(String plugName, long plugVer, String suffix) {
        // For example ("pay", 12, ".plg") gives "pay_12.plg".
        return plugName + "_" + plugVer + suffix;
    }

    /**
     * The recorded plugin while its file exists, else the newest file of that name and suffix in
     * the plugins folder, else null.
     */
    public static PluginInfo getInstalled(Context context, String plugName, String suffix) {
        PluginInfo info = (PluginInfo) installed.get(plugName + suffix);
        if ((info != null) && new File(info.savePath + info.fileName).exists()) {
            return info;
        }
        String folder = folder(context);
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files == null) {
            return null;
        }
        info = null;
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(plugName + "_") && name.endsWith(suffix)) {
                // The version is the text between the underscore and the suffix: "pay_12.plg"
                // gives substring(4, 6), which is "12".
                long ver = Long.parseLong(name.substring(plugName.length() + 1,
                        name.length() - suffix.length()));
                // Strictly greater, so among equal versions the first file listed stays.
                if ((info == null) || (ver > info.plugVer)) {
                    info = new PluginInfo();
                    info.plugName = plugName;
                    info.suffix = suffix;
                    info.plugVer = ver;
                    // A scanned result is not put in the map, and its apiClsName is left unset.
                    info.savePath = folder;
                    info.fileName = name;
                }
            }
        }
        return info;
    }

    public static void setInstalled(Context context, PluginInfo info) {
        // Replaces any earlier record with the same name and suffix.
        installed.put(info.plugName + info.suffix, info);
    }

    public static void clear() {
        installed.clear();
    }
}
