/*
 * Guards a single APK download with the downloading flag. download claims the flag under the class
 * lock and returns at once if it is taken. It then shows a notification through the manager kept
 * in UpdateUi and fetches the file on a new thread. Once the copy ends the thread starts the
 * package installer on the file, and in every case it removes the notification and clears the
 * flag, so another download can start.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renrivik.hsy.core.sdk.util.ResourceUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an update's APK, showing a notification meanwhile, then starts its install. No
 * update check starts while a download runs.
 */
public final class UpdateChecker {
    private static final int NOTIFICATION_ID = 0x5d1;
    /**
     * Set only by download; cleared by init, reset and the download thread's finally.
     */
    private static boolean downloading;

    public static synchronized void init() {
        downloading = false;
    }

    /**
     * Whether an update's download runs.
     */
    public static synchronized boolean isDownloading() {
        return downloading;
    }

    public static synchronized void reset() {
        downloading = false;
    }

    public static void download(final Context context, final AppUpdateInfo info) {
        // Checking and setting under one lock keeps two callers from both starting a download.
        synchronized (UpdateChecker.class) {
            if (downloading) {
                return;
            }
            downloading = true;
        }
        if (UpdateUi.notificationManager == null) {
            // Created once and shared through UpdateUi.
            UpdateUi.notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        final NotificationManager manager = UpdateUi.notificationManager;
        manager.notify(NOTIFICATION_ID, new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(info.appName).setContentText("正在下载 " + info.verName).build());
        new Thread() {
            public void run() {
                try {
                    // The SD card when ready, otherwise the app's cache in ROM.
                    String folder = ResourceUtil.isSdcardReady()
                            ? ResourceUtil.mkSdcardFileDirs(ResourceUtil.SD_APK_PATH)
                            : ResourceUtil.mkRomCacheDirs(context, ResourceUtil.ROM_APK_LINK);
                    // Named <appName>_<verCode>.apk, so version 42 of "Game" gives "Game_42.apk",
                    // and downloading the same version again overwrites it.
                    File file = new File(folder + info.appName + "_" + info.verCode + ".apk");
                    HttpURLConnection connection = (HttpURLConnection) new URL(info.appUrl).openConnection();
                    // The whole body is copied before the installer starts.
                    ResourceUtil.copyFile(connection.getInputStream(), file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // Needed because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // A failure is only logged; the caller is not told.
                    Log.e("UpdateChecker", "download update fail " + e.getMessage());
                } finally {
                    // Runs after both success and failure, so the flag never stays set.
                    manager.cancel(NOTIFICATION_ID);
                    reset();
                }
            }
        }.start();
    }
}
