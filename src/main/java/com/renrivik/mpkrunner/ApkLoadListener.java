/*
 * Callbacks for the load and launch stages of an ApkInfo, plus the moment its Application is
 * created.
 */
package com.renrivik.mpkrunner;

import android.app.Application;

public interface ApkLoadListener {
    public void onLoad(ApkInfo apkInfo);
    public void onLoadFinish(ApkInfo apkInfo);
    public void onApplicationCreate(ApkInfo apkInfo, Application app);
    public void onLaunch(ApkInfo apkInfo);
    public void onLaunchFinish(ApkInfo apkInfo);
}
