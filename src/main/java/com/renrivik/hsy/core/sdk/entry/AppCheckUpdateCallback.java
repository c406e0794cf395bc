/*
 * Callback for an app update check: onUpdate gets the offered update's fields, and onIgnore gets a
 * code and detail when none is offered. UpdateInfo carries the same fields as AppUpdateInfo except
 * status.
 */
package com.renrivik.hsy.core.sdk.entry;

/**
 * Given to SdkProvider.checkUpdate: an update's fields, or why there is none.
 */
public interface AppCheckUpdateCallback {
    void onUpdate(UpdateInfo info);

    void onIgnore(int code, String detail);

    class UpdateInfo {
        public long apkSize;
        public String appName;
        public String appUrl;
        public int appVer;
        public String createTime;
        public boolean forced;
        public String notes;
        public int verCode;
        public String verName;
    }
}
