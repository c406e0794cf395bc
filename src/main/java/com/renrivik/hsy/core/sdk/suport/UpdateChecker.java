package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

/**
 * DECLARATION: filled by issue 6.
 */
public final class UpdateChecker {
    public static void a() {
    }

    public static boolean b() {
        return false;
    }

    public static void c() {
    }

    public static void a(Context context, AppUpdateInfo info) {
    }
}
