/*
 * Shows the update offer as an AlertDialog titled with the version name and holding the notes. The
 * positive button passes the AppUpdateInfo to the DialogCallback, and the negative one only
 * dismisses. The class also holds the NotificationManager that UpdateChecker creates and reuses.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * The update dialog, and the manager of the download's notification.
 */
public final class UpdateUi {
    public static NotificationManager notificationManager;

    /**
     * The context need not be an Activity: the dialog is a system alert window.
     */
    public static void showUpdateDialog(Context context, final AppUpdateInfo info, final DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.verName)
                .setMessage(info.notes)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onClick(info);
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        // The window type is set before show; a system alert window needs the app to hold the
        // system-alert-window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
