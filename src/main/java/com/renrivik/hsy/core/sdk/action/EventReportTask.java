package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import org.json.JSONObject;

/**
 * DECLARATION: filled by issue 6.
 */
public final class EventReportTask extends ActionSupport {
    public EventReportTask(Context context) {
        super(context, 2);
    }

    public final void execute(Object... args) {
    }

    public final void handleJson(JSONObject json) {
        notifyObservers(EVENT_OK);
    }

    protected final String getUrl() {
        return null;
    }
}
