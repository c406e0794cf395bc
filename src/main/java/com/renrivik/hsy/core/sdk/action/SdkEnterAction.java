/*
 * Reports an app open to the mpk-open service as a packed binary body and reads a packed binary
 * answer. execute packs the fields into requestBody. send registers the action as its own observer
 * and posts. parseResponse rewrites the reply as a small JSON text that run hands to handleJson,
 * which stores two config values under per-package preference keys. update resends after a refusal
 * or error, up to three tries in all.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;
import android.util.Log;

import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.suport.DeviceInfo;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;
import com.renrivik.hsy.core.sdk.util.ResourceUtil;
import com.renrivik.mpkrunner.loader.PluginLoader;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkEnterAction extends ActionSupport implements Observer {
    private AppContext appContext;
    private int remainingRetries;

    public SdkEnterAction(Context context) {
        super(context, 9);
        // Makes readResponse return bytes, which ActionSupport routes to parseResponse.
        this.http.binaryResponse = true;
    }

    public final String parseResponse(byte[] body) {
        Object[] args = PluginLoader.unpackArgs("hhih", body, 0);
        // Anything else, including a first value other than 1, becomes null and so ends as
        // EVENT_ERROR.
        if ((args != null) && (args.length == 4) && (((Short) args[0]).shortValue() == 1)) {
            // For example, unpacked values 1, 5, 7, 9 give {args:[5,7,9]}, so handleJson later
            // stores 7 and 9.
            return "{args:[" + args[1] + "," + args[2] + "," + args[3] + "]}";
        }
        return null;
    }

    public final void execute(Object... args) {
        // Tries are reset only here, so execute must run before send.
        this.remainingRetries = 3;
        this.appContext = ((AppContext) args[0]);
        DeviceInfo deviceInfo = DeviceInfoProvider.getDeviceInfo(this.context);
        // The argument order must match the format string. The body is sent as binary because
        // requestText stays null.
        this.requestBody = PluginLoader.packArgs("iiiihihhhislh", new Object[]{Integer.valueOf(this.appContext.getAppId()), Integer.valueOf(0), Integer.valueOf(this.appContext.getChannelId()), Integer.valueOf(0), Integer.valueOf(this.appContext
                .getAppVer()), Integer.valueOf(deviceInfo.mid), Integer.valueOf(deviceInfo.netType), Integer.valueOf(this.appContext.getTemplateVersion()), Integer.valueOf(this.appContext.getTemplateType()), this.appContext
                .getPkgName(), Long.valueOf(System.currentTimeMillis()), Integer.valueOf(this.appContext.getPluginVer())});
    }

    public final void handleJson(JSONObject json) throws JSONException {
        // Success is notified before args is read, so a short or missing array still reaches
        // observers as success. The JSONException then goes to run, whose error notification finds
        // changed already cleared.
        notifyObservers(EVENT_OK);
        JSONArray array = json.getJSONArray("args");
        int buyCfg = array.getInt(1);
        int pluginCfg = array.getInt(2);
        String pkgName = this.appContext.getMpkPkg();
        String permCfgKey = ResourceUtil.getEnterCfgKey(pkgName, 0);
        ResourceUtil.savePreferences(this.context, permCfgKey, String.valueOf(buyCfg));
        String plugCfgKey = ResourceUtil.getEnterCfgKey(pkgName, 1);
        ResourceUtil.savePreferences(this.context, plugCfgKey, String.valueOf(pluginCfg));
    }

    public final void send() {
        // Observable ignores a second addObserver of the same object, so retries do not duplicate
        // callbacks.
        addObserver(this);
        super.send();
    }

    protected final String getUrl() {
        return HttpRequester.mpkOpenUrl;
    }

    public final void update(Observable observable, Object data) {
        int event = ((Integer) data).intValue();
        switch (event) {
            case EVENT_OK:
                Log.i("ActionSupport", "report sdk enter success");
                break;
            case 1:
            case EVENT_ERROR:
                this.remainingRetries -= 1;
                Log.w("ActionSupport", "report sdk enter failure " + getErrorMessage());
                if (this.remainingRetries > 0)
                    send();
                break;
        }
    }
}
