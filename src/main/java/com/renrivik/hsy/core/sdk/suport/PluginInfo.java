package com.renrivik.hsy.core.sdk.suport;

/**
 * DECLARATION: filled by issue 7.
 */
public final class PluginInfo {
    public String plugName;
    public String apiClsName;
    public ClassLoader dexLoader;
    public boolean isLatest;
    public String suffix;
    public long plugVer;
    public boolean isOnline;
    public String savePath;
    public String fileName;

    public boolean isClassLoadingMode() {
        return true;
    }
}
