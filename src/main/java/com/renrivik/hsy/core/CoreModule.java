package com.renrivik.hsy.core;

import android.content.Context;
import android.content.Intent;

/**
 * A module that HsyCore creates, starts and passes commands to.
 */
public interface CoreModule {
    void onCreate(Context context, Object... args);

    void onStart(Context context, Object... args);

    Object onCommand(Context context, Intent intent);

    void onDestroy();
}
