/*
 * Lets a caller decide how an install request is handled by returning one of the RET_ codes.
 */
package com.renrivik.mpkrunner;

import android.content.Intent;

public interface InstallListener {
    public static final int RET_IGNORE = 0;
    public static final int RET_HANDLED = 1;
    public static final int RET_TO_SYSTEM = 2;

    int onInstall(String pkgPath, Intent intent);
}
