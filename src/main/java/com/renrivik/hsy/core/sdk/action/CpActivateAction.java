/*
 * Sends the same report body as SdkReportAction, but with type cp and to the success service. On
 * success it stores "true" in preferences under an activation key derived from the plugin package.
 * On a refusal or error it resends until its tries run out.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;
import android.util.Log;

import com.renrivik.hsy.core.sdk.util.ResourceUtil;

import java.util.Observable;

public final class CpActivateAction extends SdkReportAction {
    public CpActivateAction(Context context) {
        super(context, 2);
    }

    protected final String getUrl() {
        return HttpRequester.successUrl;
    }

    protected final String getReportType() {
        return "cp";
    }

    public final void update(Observable observable, Object data) {
        int event = ((Integer) data).intValue();
        switch (event) {
            case EVENT_OK:
                Log.i("ActionSupport", "report cp activate success");
                String key = ResourceUtil.getActivateKey(this.appContext.getMpkPkg());
                ResourceUtil.savePreferences(this.context, key, "true");
                break;
            case 1:
            case EVENT_ERROR:
                // execute sets three tries, so at most two resends follow the first failure.
                this.remainingRetries -= 1;
                Log.w("ActionSupport", "report cp activate failure " + getErrorMessage());
                if (this.remainingRetries > 0)
                    send();
                break;
        }
    }
}
