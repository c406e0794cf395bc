package com.renrivik.mpkrunner;

import app.alarm.hook.AlarmHook;
import app.hook.ActivityHook;
import app.hook.ClipboardHook;
import app.hook.NotificationHook;
import app.hook.PackageHook;
import app.hook.PackageManagerHook;
import app.hook.ServiceHook;
import app.libcore.hook.LibcoreOsInstaller;

public final class HookInstaller {
    private static boolean installed = false;

    public static synchronized void prepare() {
    }

    /**
     * The synchronized flag check makes later calls do nothing once a full pass has finished.
     */
    public static synchronized void installHooks() {
        if (!installed) {
            LibcoreOsInstaller.install();
            ActivityHook.install();
            AlarmHook.install();
            ServiceHook.install();
            PackageHook.install();
            NotificationHook.install();
            FeatureInstaller.install();
            ClipboardHook.install();
            PackageManagerHook.installHook();
            // Set only after every installer returns. If one throws, the next call reruns all of
            // them.
            installed = true;
        }
    }
}
