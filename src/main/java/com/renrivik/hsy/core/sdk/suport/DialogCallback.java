/*
 * Base for the action behind the update dialog's positive button. UpdateUi passes the
 * AppUpdateInfo to onClick; data and handler are extra state a subclass can have set beforehand
 * and use there.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.os.Handler;

/**
 * What the update dialog runs on its button, with the data it was given.
 */
public abstract class DialogCallback {
    private Object data;
    protected Handler handler;

    public abstract void onClick(Object arg);

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
