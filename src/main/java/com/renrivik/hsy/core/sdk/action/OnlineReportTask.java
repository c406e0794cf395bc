package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that the app runs (isLaunch 1 on its launch); a failed report is sent three times in
 * all.
 */
public final class OnlineReportTask extends RetryReportTask {

    public OnlineReportTask(Context context) {
        super(context);
    }

    public final void execute(Object... args) {
        try {
            this.remainingRetries = 3;
            AppContext appContext = (AppContext) args[0];
            int isLaunch = ((Integer) args[1]).intValue();
            JSONObject json = appJson(appContext);
            json.put("netType", DeviceInfoProvider.getDeviceInfo(this.context).netType);
            json.put("packge", appContext.getPkgName());
            json.put("isLaunch", isLaunch);
            this.requestText = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final String getUrl() {
        return HttpRequester.olUrl;
    }
}
