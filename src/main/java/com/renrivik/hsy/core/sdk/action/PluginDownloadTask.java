package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import org.json.JSONObject;

/**
 * DECLARATION: filled by issue 7.
 */
public final class PluginDownloadTask extends ActionSupport {
    public PluginDownloadTask(Context context) {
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
