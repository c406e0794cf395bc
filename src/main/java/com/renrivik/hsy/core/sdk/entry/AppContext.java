/*
 * Serializable holder of the app's identity (id, channel, versions, package) and of the MPK and
 * plugin it runs. Its fields are public and also reached through getters. CrashHandler and the
 * request tasks read it to fill logs and request bodies.
 */
package com.renrivik.hsy.core.sdk.entry;

import java.io.Serializable;

/**
 * The SDK's environment: who the app is and which MPK and plugin it runs. Travels in intents.
 */
public class AppContext implements Serializable {
    /**
     * A fixed serialVersionUID keeps a serialized instance readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;

    public int appId;
    public int channelId;
    public int appVer;
    public String pkgName;
    /**
     * Has no getter; it is read directly, as in CrashHandler, or through getPkgInfo.
     */
    public int pkgVer;
    public int libVer;
    public int pluginVer;
    public String mpkPkg;
    public String pluginName;
    public String apiClsName;
    public int templateVersion;
    public int templateType;

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getAppVer() {
        return appVer;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getLibVer() {
        return libVer;
    }

    public int getPluginVer() {
        return pluginVer;
    }

    public String getMpkPkg() {
        return mpkPkg;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getApiClsName() {
        return apiClsName;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public int getTemplateType() {
        return templateType;
    }

    /**
     * "<package>|<package version>", the form data points carry.
     */
    public String getPkgInfo() {
        // For example, pkgName "com.x" with pkgVer 12 gives "com.x|12", and a null pkgName gives
        // "null|12".
        return pkgName + "|" + pkgVer;
    }
}
