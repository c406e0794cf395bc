package com.renrivik.hsy.core.sdk.entry;

import android.content.Context;

/**
 * DECLARATION: filled by issue 6.
 */
public final class CrashHandler {
    public static CrashHandler getInstance(Context context, AppContext appContext) {
        return null;
    }
}
