/*
 * Plain record passed between PluginInstaller, PluginUpdater and PluginLoader. savePath followed
 * by fileName is the plugin file's path, and PluginLoader fills and reuses dexLoader.
 */
package com.renrivik.hsy.core.sdk.suport;

/**
 * A plugin: its name and API class, its version and file in the plugins folder, and, once
 * loaded, the class loader over that file. A download answer also carries the file's URL.
 */
public final class PluginInfo {
    public String plugName;
    public String apiClsName;
    public ClassLoader dexLoader;
    /** In a download answer: the server's version is newer than the one asked about. */
    public boolean isLatest;
    public String suffix;
    public long plugVer;
    public boolean isOnline;
    public String savePath;
    public String fileName;
    public String downUrl;

    /**
     * ".plg" files hold code: their API class is loaded from them.
     */
    public boolean isClassLoadingMode() {
        // Any other suffix, null included, gives false.
        return ".plg".equals(suffix);
    }
}
