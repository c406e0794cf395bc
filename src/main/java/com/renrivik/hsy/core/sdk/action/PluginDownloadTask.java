package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;
import com.renrivik.hsy.core.sdk.suport.PluginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version of a plugin; its answer, in result, is a PluginInfo
 * with the version, the file's URL and isLatest.
 */
public final class PluginDownloadTask extends ActionSupport {
    private PluginInfo info;

    public PluginDownloadTask(Context context) {
        super(context, 2);
    }

    public final void execute(Object... args) {
        try {
            AppContext appContext = (AppContext) args[0];
            this.info = (PluginInfo) args[1];
            JSONObject json = new JSONObject();
            addProVer(json);
            json.put("appId", appContext.getAppId());
            json.put("chnId", appContext.getChannelId());
            json.put("mid", DeviceInfoProvider.getDeviceInfo(this.context).mid);
            json.put("plugName", this.info.plugName);
            json.put("plugVer", this.info.plugVer);
            json.put("suffix", this.info.suffix);
            this.requestText = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleJson(JSONObject json) throws JSONException {
        if (refused(json)) {
            return;
        }
        PluginInfo latest = new PluginInfo();
        latest.plugName = this.info.plugName;
        latest.apiClsName = this.info.apiClsName;
        latest.suffix = this.info.suffix;
        latest.isOnline = true;
        latest.plugVer = json.getLong("plugVer");
        latest.downUrl = json.getString("url");
        latest.isLatest = latest.plugVer > this.info.plugVer;
        this.result = latest;
        notifyObservers(EVENT_OK);
    }

    protected final String getUrl() {
        return HttpRequester.plugUpdateUrl;
    }
}
