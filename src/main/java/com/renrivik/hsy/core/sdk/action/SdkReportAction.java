/*
 * Builds a JSON report of app, channel and device identity and posts it as text to the activation
 * service. It is its own observer and resends after a refusal or error, up to three tries. The
 * report type and url come from overridable methods, which CpActivateAction uses to send a cp
 * report elsewhere with the same body.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;
import android.util.Log;

import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.suport.DeviceInfo;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SdkReportAction extends ActionSupport implements Observer {

    protected AppContext appContext;
    protected int remainingRetries;

    public SdkReportAction(Context context) {
        super(context, 1);
    }

    protected SdkReportAction(Context context, int method) {
        super(context, 2);
    }

    public final void execute(Object... args) {
        // A failure here is only printed and leaves requestText unchanged, possibly null. A later
        // send would then post no body.
        try {
            this.appContext = ((AppContext) args[0]);
            this.remainingRetries = 3;
            DeviceInfo deviceInfo = DeviceInfoProvider
                    .getDeviceInfo(this.context);
            JSONObject json = new JSONObject();
            addProVer(json);
            json.put("type", getReportType());
            json.put("chnId", this.appContext.getChannelId());
            json.put("appId", this.appContext.getAppId());
            json.put("pChnId", 0);
            json.put("pAppId", 0);
            json.put("afid", this.appContext.getAppVer());
            json.put("mid", deviceInfo.mid);
            json.put("netType", deviceInfo.netType);
            json.put("libVer", this.appContext.getLibVer());
            json.put("plugVer", this.appContext.getPluginVer());
            json.put("packge", this.appContext.getPkgName());
            json.put("asset", "");
            this.requestText = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleJson(JSONObject json) {
        // Any reply that parses counts as success, even a blank body. The server's result field is
        // not checked here.
        notifyObservers(EVENT_OK);
    }

    public final void send() {
        // A repeated add of the same observer is ignored, so each resend still gives one update
        // per event.
        addObserver(this);
        super.send();
    }

    protected String getUrl() {
        return HttpRequester.activationUrl;
    }

    protected String getReportType() {
        return "sdk";
    }

    public void update(Observable observable, Object data) {
        int event = ((Integer) data).intValue();
        switch (event) {
            case EVENT_OK:
                Log.i("ActionSupport", "report sdk access success");
                break;
            case 1:
            case EVENT_ERROR:
                // Example: the first failure leaves 2 and resends, the second leaves 1 and
                // resends, and the third leaves 0 and stops, so there are three requests in all.
                this.remainingRetries -= 1;
                Log.w("ActionSupport", "report sdk access failure " + getErrorMessage());
                if (this.remainingRetries > 0)
                    send();
                break;
        }
    }
}
