/*
 * Turns an action's observer notifications into three callbacks, success, failure and error, and
 * copies the action's error code and message in before each one. When it is built with an action,
 * it also creates a Handler on the building thread. With loop set, success is posted to that
 * thread and arrives through handleMessage instead of on the request thread.
 */
package com.renrivik.hsy.core.sdk.action;

import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public abstract class ActionListener implements Handler.Callback, Observer {

    private String errorMessage;
    private ActionSupport action;
    public boolean loop;
    protected int resultCode;
    protected Handler handler;

    /**
     * Leaves action and handler null, so getMessage returns null. Loop must stay false here,
     * because loop-mode success goes through handler.
     */
    public ActionListener() {

    }

    public ActionListener(ActionSupport action) {
        this.action = action;
        // new Handler(this) binds to the current thread's Looper, so this constructor must run on
        // a thread that has one.
        this.handler = new Handler(this);
    }

    public Object getMessage() {
        return this.action == null ? null : this.action.result;
    }

    public boolean handleMessage(Message msg) {
        onSuccess();
        return false;
    }

    public abstract void onError(int errorCode, String str);

    public abstract void onFailure(int errorCode, String str);

    public abstract void onSuccess();

    public void update(Observable observable, Object data) {
        if (this.action != null) {
            this.resultCode = this.action.getErrorCode();
            this.errorMessage = this.action.getErrorMessage();
        }
        // data must be an Integer event code. Code 1 is the refusal that ActionSupport.refused
        // sends.
        int evt = ((Integer) data).intValue();
        switch (evt) {
            case ActionSupport.EVENT_OK:
                // in loop mode success is delivered through the handler
                if (!this.loop) {
                    onSuccess();
                    return;
                } else {
                    this.handler.sendEmptyMessage(0);
                    return;
                }
            case 1:
                onFailure(this.resultCode, this.errorMessage);
                return;
            case ActionSupport.EVENT_ERROR:
                onError(this.resultCode, this.errorMessage);
                return;
            default:
                return;
        }
    }
}
