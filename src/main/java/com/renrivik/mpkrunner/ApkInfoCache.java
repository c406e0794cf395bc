/*
 * Hands out one ApkInfo per APK path, reusing an instance that is still reachable through its weak
 * reference and building a fresh one once the old one has been collected.
 */
package com.renrivik.mpkrunner;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ApkInfoCache {
    // apkPath -> WeakReference<ApkInfo>
    private static final HashMap cache = new HashMap();

    public static ApkInfo getApkInfo(Context context, String apkPath, ApkLoadListener listener) {
        ApkInfo info = null;
        // The lookup and the insert happen under one lock, so two threads asking for the same path
        // get the same instance.
        synchronized(cache) {
            WeakReference ref = (WeakReference) cache.get(apkPath);
            if(ref != null) {
                info = (ApkInfo) ref.get();
            }
            if(info == null) {
                info = new ApkInfo(context, apkPath, listener);
                cache.put(apkPath, new WeakReference(info));
            }
        }
        return info;
    }
}
