/*
 * Builds the request that asks the plugin-list service which plugins an MPK runs. It then turns
 * the answer's name list into PluginInfo records and stores them as that MPK's plugin table
 * through the mpkrunner PluginLoader. execute must run before the answer arrives, because it keeps
 * the AppContext that handleJson later reads for the MPK package. Observers hear EVENT_OK only
 * after the table is saved.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;
import com.renrivik.hsy.core.sdk.suport.PluginInfo;
import com.renrivik.mpkrunner.loader.PluginLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server which plugins the MPK runs and saves them as its plugin table.
 */
public final class PluginTableTask extends ActionSupport {
    /**
     * Set by execute and read again by handleJson, so one instance serves one request at a time.
     */
    private AppContext appContext;

    public PluginTableTask(Context context) {
        super(context, 2);
    }

    public final void execute(Object... args) {
        try {
            // args[0] must be the AppContext; a missing or wrong argument is caught below and
            // leaves requestText unset.
            this.appContext = (AppContext) args[0];
            JSONObject json = new JSONObject();
            addProVer(json);
            json.put("appId", this.appContext.getAppId());
            json.put("chnId", this.appContext.getChannelId());
            json.put("mid", DeviceInfoProvider.getDeviceInfo(this.context).mid);
            json.put("mpkPkg", this.appContext.getMpkPkg());
            this.requestText = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleJson(JSONObject json) throws JSONException {
        // When refused(json) holds, nothing is saved and no observer is notified.
        if (refused(json)) {
            return;
        }
        JSONArray names = json.getJSONArray("plugins");
        List plugins = new ArrayList();
        for (int i = 0; i < names.length(); i++) {
            PluginInfo info = new PluginInfo();
            info.plugName = names.getString(i);
            info.apiClsName = PluginLoader.toPluginClassName(info.plugName);
            plugins.add(info);
        }
        // Saved under the MPK package recorded by execute; an empty "plugins" array still saves an
        // empty table.
        PluginLoader.savePluginTable(this.context, this.appContext.getMpkPkg(), plugins);
        notifyObservers(EVENT_OK);
    }

    protected final String getUrl() {
        return HttpRequester.plugListUrl;
    }
}
