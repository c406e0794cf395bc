/*
 * Runs plugin downloads one at a time on a single-thread executor and reports each result through
 * a Handler on the calling thread's looper. init must come before update, and release shuts the
 * executor down, interrupting a download in progress. download chooses the target with
 * PluginInstaller's folder and naming, so the file is found by the later folder scan.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads plugin files into the plugins folder on its own thread.
 */
public final class PluginUpdater {
    private static ExecutorService executor;

    public static void init() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Downloads info.downUrl as the plugin's file. The callback runs on the caller's looper,
     * which is then quit.
     */
    public static void update(final Context context, final PluginInfo info, final PluginCallback callback) {
        // The caller must be on a thread with a looper; that looper is quit once the callback has
        // run.
        final Handler handler = new Handler(Looper.myLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String error = download(context, info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            callback.onComplete(info);
                        } else {
                            callback.onError(102, error);
                        }
                        // Quits the looper the callback ran on, which is the caller's, whether the
                        // download worked or not.
                        Looper.myLooper().quit();
                    }
                });
            }
        });
    }

    private static String download(Context context, PluginInfo info) {
        // savePath and fileName are set on info before the transfer, so the callback sees the
        // final path.
        info.savePath = PluginInstaller.folder(context);
        if (info.savePath == null) {
            return "storage space is insufficient";
        }
        info.fileName = PluginInstaller.fileName(info.plugName, info.plugVer, info.suffix);
        File file = new File(info.savePath + info.fileName);
        try {
            InputStream in = new URL(info.downUrl).openStream();
            // A file with the same name is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is removed, so the folder scan does not pick up a truncated
            // version.
            file.delete();
            return "download plugin error " + e.getMessage();
        }
    }
}
