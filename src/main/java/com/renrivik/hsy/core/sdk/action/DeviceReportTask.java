package com.renrivik.hsy.core.sdk.action;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the mid service for the device's mid and keeps it in DeviceInfoProvider.
 */
public final class DeviceReportTask extends ActionSupport {
    public DeviceReportTask(Context context) {
        super(context, 2);
    }

    public final void execute(Object... args) {
        try {
            JSONObject json = new JSONObject();
            addProVer(json);
            json.put("device", Settings.Secure.getString(this.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            json.put("model", Build.MODEL);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("netType", DeviceInfoProvider.getDeviceInfo(this.context).netType);
            this.requestText = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void handleJson(JSONObject json) throws JSONException {
        int mid = json.getInt("mid");
        DeviceInfoProvider.getDeviceInfo(this.context).mid = mid;
        this.result = Integer.valueOf(mid);
        notifyObservers(EVENT_OK);
    }

    protected final String getUrl() {
        return HttpRequester.midServiceUrl;
    }
}
