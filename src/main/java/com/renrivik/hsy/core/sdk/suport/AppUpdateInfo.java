/*
 * Filled by UpdateCheckTask.handleJson; when status is 1 only status is set and the other fields
 * keep their defaults.
 */
package com.renrivik.hsy.core.sdk.suport;

/**
 * An update the update service offers; status 1 means none.
 */
public final class AppUpdateInfo {
    public int status;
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
