package com.renrivik.mpkrunner;

import android.content.Intent;

/**
 * The binder is typed Object and is handed unchanged to handleBindService when this runs.
 */
final class BindServiceTask implements Runnable {
    private final Intent intent;
    private final Object binder;
    private ManagerService service;

    BindServiceTask(ManagerService service, Intent intent, Object binder) {
        this.service = service;
        this.intent = intent;
        this.binder = binder;
    }

    @Override
    public final void run() {
        service.handleBindService(intent, binder);
    }
}
