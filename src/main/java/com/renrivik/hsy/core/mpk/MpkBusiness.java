package com.renrivik.hsy.core.mpk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrivik.mpkrunner.ApkRunner;

/**
 * Drives the MPK install: 1 on create makes the installer; 2 (the APK's process) installs on the
 * installer's thread once the main looper runs, then runs the installed APK; 5 (the MPK's
 * process) and 4 (an event) install only.
 */
final class MpkBusiness {
    private MpkInstaller installer;
    private Handler handler;

    void command(final Context context, final int what) {
        switch (what) {
        case 1:
            handler = new Handler(Looper.getMainLooper());
            installer = new MpkInstaller(context);
            break;
        case 2:
        case 4:
        case 5:
            final boolean runApk = what == 2;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    install(context, runApk);
                }
            });
            break;
        }
    }

    private void install(final Context context, final boolean runApk) {
        if (installer.getState() != Thread.State.NEW) {
            return;
        }
        installer.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    installer.join();
                } catch (InterruptedException e) {
                    return;
                }
                final String apkPath = installer.awaitMpkPath();
                if (runApk && apkPath != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ApkRunner.runApk(context, apkPath);
                        }
                    });
                }
            }
        }).start();
    }
}
