/*
 * Builds the update-check request from the app's identity, its package name and the running
 * package's installed versionCode. It parses the answer into an AppUpdateInfo left in result for
 * observers. When status is 1 only status is filled; otherwise every detail field must be present,
 * or a JSONException ends handleJson before any observer is notified.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.suport.AppUpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update service for a newer version of the app; result is the AppUpdateInfo it gives.
 */
public final class UpdateCheckTask extends ActionSupport {
    public UpdateCheckTask(Context context) {
        super(context, 2);
    }

    public final void execute(Object... args) {
        try {
            AppContext appContext = (AppContext) args[0];
            JSONObject json = appJson(appContext);
            json.put("packge", appContext.getPkgName());
            // The version code is that of the package the context belongs to, not a value from
            // appContext; a failed lookup is caught below and leaves requestText unset.
            json.put("verCode", this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).versionCode);
            this.requestText = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleJson(JSONObject json) throws JSONException {
        AppUpdateInfo info = new AppUpdateInfo();
        info.status = json.getInt("status");
        // Any status other than 1 reads all nine fields, and a single missing one throws here, so
        // result stays unset and EVENT_OK is not sent.
        if (info.status != 1) {
            info.apkSize = json.getLong("apkSize");
            info.appName = json.getString("appName");
            info.appUrl = json.getString("appUrl");
            info.appVer = json.getInt("appVer");
            info.createTime = json.getString("createTime");
            info.forced = json.getBoolean("forced");
            info.notes = json.getString("notes");
            info.verCode = json.getInt("verCode");
            info.verName = json.getString("verName");
        }
        this.result = info;
        notifyObservers(EVENT_OK);
    }

    protected final String getUrl() {
        return HttpRequester.updateUrl;
    }
}
