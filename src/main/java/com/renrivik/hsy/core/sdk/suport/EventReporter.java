package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

import com.renrivik.hsy.core.sdk.entry.AppContext;

import java.util.List;

/**
 * DECLARATION: filled by issue 6.
 */
public final class EventReporter {
    public static void a(Context context, AppContext appContext, String eventId, String pInfo, String extend, String dParam) {
    }

    public static void a(Context context, Runnable task) {
    }

    public static List a() {
        return null;
    }

    public static void a(List records) {
    }

    public static void b() {
    }

    public static void c() {
    }

    public static void d() {
    }
}
