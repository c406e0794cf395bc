package com.renrivik.hsy.core;

import android.app.Application;

/**
 * Tells the runner's processes apart by name: the main process (the package's name) runs the
 * game's APK; a process named "<package>:mpk" only installs the MPK.
 */
public final class QProcess {
    public static final String MPK_PROCESS_SUFFIX = ":mpk";

    public static boolean isApkProcess() {
        String name = Application.getProcessName();
        return name != null && name.indexOf(':') < 0;
    }

    public static boolean isMpkProcess() {
        String name = Application.getProcessName();
        return name != null && name.endsWith(MPK_PROCESS_SUFFIX);
    }
}
