package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import com.renrivik.hsy.core.sdk.entry.AppContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a payment's orders, purchase info and source; a failed report is sent three times in
 * all.
 */
public final class PayResultTask extends RetryReportTask {

    public PayResultTask(Context context) {
        super(context);
    }

    public final void execute(Object... args) {
        try {
            this.remainingRetries = 3;
            AppContext appContext = (AppContext) args[0];
            JSONObject json = appJson(appContext);
            json.put("packge", appContext.getPkgName());
            json.put("orders", new JSONArray((List) args[1]));
            json.put("purInfo", args[2]);
            json.put("paySource", args[3]);
            this.requestText = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final String getUrl() {
        return HttpRequester.payStatusUrl;
    }
}
