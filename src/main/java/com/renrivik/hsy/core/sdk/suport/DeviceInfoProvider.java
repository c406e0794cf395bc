package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

/**
 * DECLARATION: filled by issue 6.
 */
public final class DeviceInfoProvider {
    public static DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo();
    }

    public static DeviceInfo a(Context context) {
        return getDeviceInfo(context);
    }

    public static int b(Context context) {
        return 0;
    }

    public static void c(Context context) {
    }

    public static boolean a() {
        return false;
    }

    public static void b() {
    }
}
