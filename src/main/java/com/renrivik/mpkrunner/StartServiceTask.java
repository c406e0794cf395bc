package com.renrivik.mpkrunner;

import android.content.Intent;

/**
 * Holds the intent so handleStartService can run later from whatever executes this Runnable.
 */
final class StartServiceTask implements Runnable {
    private final Intent intent;
    private ManagerService service;

    StartServiceTask(ManagerService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        service.handleStartService(intent);
    }
}
