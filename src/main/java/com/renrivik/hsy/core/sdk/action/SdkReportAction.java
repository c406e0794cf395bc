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
        try {
            this.appContext = ((AppContext) args[0]);
            this.remainingRetries = 3;
            DeviceInfo deviceInfo = DeviceInfoProvider
                    .getDeviceInfo(this.context);
            JSONObject jsLocal = new JSONObject();
            addProVer(jsLocal);
            jsLocal.put("type", getReportType());
            jsLocal.put("chnId", this.appContext.getChannelId());
            jsLocal.put("appId", this.appContext.getAppId());
            jsLocal.put("pChnId", 0);
            jsLocal.put("pAppId", 0);
            jsLocal.put("afid", this.appContext.getAppVer());
            jsLocal.put("mid", deviceInfo.mid);
            jsLocal.put("netType", deviceInfo.netType);
            jsLocal.put("libVer", this.appContext.getLibVer());
            jsLocal.put("plugVer", this.appContext.getPluginVer());
            jsLocal.put("packge", this.appContext.getPkgName());
            jsLocal.put("asset", "");
            this.url = jsLocal.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleJson(JSONObject json) {
        notifyObservers(EVENT_OK);
    }

    public final void send() {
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
            case 0:
                Log.i("ActionSupport", "report sdk access success");
                break;
            case 1:
            case 2:
                this.remainingRetries -= 1;
                Log.w("ActionSupport", "report sdk access failure " + getErrorMessage());
                if (this.remainingRetries > 0)
                    send();
                break;
        }
    }
}
