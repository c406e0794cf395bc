package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import com.renrivik.hsy.core.sdk.suport.CellInfo;
import com.renrivik.hsy.core.sdk.suport.DeviceInfo;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;
import com.renrivik.mpkrunner.tracker.DataPointReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the serving cell and its position; a failed report is sent three times in all.
 */
public final class LbsReportTask extends RetryReportTask {

    public LbsReportTask(Context context) {
        super(context);
    }

    public final void execute(Object... args) {
        try {
            this.remainingRetries = 3;
            CellInfo cell = DataPointReporter.getCellInfo(this.context);
            DeviceInfo deviceInfo = DeviceInfoProvider.getDeviceInfo(this.context);
            JSONObject json = new JSONObject();
            addProVer(json);
            json.put("mid", deviceInfo.mid);
            json.put("netType", deviceInfo.netType);
            json.put("mcc", cell.mcc);
            json.put("mnc", cell.mnc);
            json.put("lac", cell.lac);
            json.put("cid", cell.cid);
            json.put("lat", cell.lat);
            json.put("lng", cell.lng);
            this.requestText = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final String getUrl() {
        return HttpRequester.lbsUrl;
    }
}
