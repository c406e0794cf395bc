package com.renrivik.mpkrunner;

import android.content.ComponentName;

/**
 * Holds the component so handleStopWholeService can run later from whatever executes this
 * Runnable.
 */
final class StopServiceTask implements Runnable {
    private final ComponentName componentName;
    private ManagerService service;

    StopServiceTask(ManagerService service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }

    @Override
    public final void run() {
        service.handleStopWholeService(componentName);
    }
}
