/*
 * Base for report tasks that resend a failed request until remainingRetries runs out, then fall
 * through to ActionSupport's normal run; any answer that reaches handleJson counts as success.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import org.json.JSONObject;

/**
 * A report that the server fails is sent three times in all, then given up; observers hear only
 * the last outcome.
 */
abstract class RetryReportTask extends ActionSupport {
    protected int remainingRetries;

    RetryReportTask(Context context) {
        super(context, 2);
    }

    public final void run() {
        // Pre-decrement: starting at 3, the first failure leaves 2 and resends, the second leaves
        // 1 and resends, and the third reaches 0 and goes on to super.run. That makes three sends
        // in all; clearing errorMessage lets the next send's outcome be judged on its own.
        if (this.errorMessage != null && --this.remainingRetries > 0) {
            this.errorMessage = null;
            send();
            return;
        }
        super.run();
    }

    public final void handleJson(JSONObject json) {
        notifyObservers(EVENT_OK);
    }
}
