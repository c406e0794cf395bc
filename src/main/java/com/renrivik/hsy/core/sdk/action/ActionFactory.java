/*
 * Maps an integer action type to a new action bound to the given context, so callers build every
 * action through one entry point and receive it as Object. Types 0 to 10 and -1 each yield one
 * action class. Any other value yields null, so callers must check for null before casting.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

public final class ActionFactory {

    public static Object create(Context context, int actionType) {
        ActionSupport action;
        switch (actionType) {
        case 0:
            action = new DeviceReportTask(context);
            break;
        case 1:
            action = new SdkReportAction(context);
            break;
        case 2:
            action = new CpActivateAction(context);
            break;
        case 3:
            action = new LbsReportTask(context);
            break;
        case 4:
            action = new EventReportTask(context);
            break;
        case 5:
            action = new PluginDownloadTask(context);
            break;
        case 6:
            action = new UpdateCheckTask(context);
            break;
        case 7:
            action = new OnlineReportTask(context);
            break;
        case 8:
            action = new PayResultTask(context);
            break;
        case 9:
            action = new SdkEnterAction(context);
            break;
        case 10:
            action = new PluginTableTask(context);
            break;
        default:
            action = null;
            break;
        // Although it is written after default, this case still matches only -1. As the last case
        // it needs no break.
        case -1:
            action = new LocationTask(context);
        }
        return action;
    }
}
