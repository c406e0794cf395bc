package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import com.renrivik.hsy.core.sdk.suport.DeviceInfo;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the data points EventReporter hands out; its observers hear of a failure only after
 * the upload was sent three times in all.
 */
public final class EventReportTask extends RetryReportTask {

    public EventReportTask(Context context) {
        super(context);
    }

    public final void execute(Object... args) {
        try {
            this.remainingRetries = 3;
            DeviceInfo deviceInfo = DeviceInfoProvider.getDeviceInfo(this.context);
            JSONObject json = new JSONObject();
            addProVer(json);
            json.put("mid", deviceInfo.mid);
            json.put("netType", deviceInfo.netType);
            json.put("events", new JSONArray((List) args[0]));
            this.requestText = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final String getUrl() {
        return HttpRequester.uactUrl;
    }
}
