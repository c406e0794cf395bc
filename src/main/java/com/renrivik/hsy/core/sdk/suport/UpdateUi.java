package com.renrivik.hsy.core.sdk.suport;

import android.app.NotificationManager;
import android.content.Context;

/**
 * DECLARATION: filled by issue 6.
 */
public final class UpdateUi {
    public static NotificationManager notificationManager;

    public static void showUpdateDialog(Context context, AppUpdateInfo info, DialogCallback callback) {
    }
}
