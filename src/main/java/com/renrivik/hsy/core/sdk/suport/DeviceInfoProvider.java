/*
 * Holds one shared DeviceInfo, created on first use from the mid stored in the preferences, and
 * refreshes its net type on every call. Callers set mid on the returned object and then call
 * saveMid to store it. confirmed records whether that happened since start or the last reset, so a
 * mid only loaded from the preferences still counts as unconfirmed.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrivik.hsy.core.sdk.util.ResourceUtil;

/**
 * Keeps the mid the mid service gives (in memory and in the preferences) and reads the device's
 * net type: 0 none, 1 wifi, 2 mobile.
 */
public final class DeviceInfoProvider {
    private static final String MID_KEY = "mid";
    private static DeviceInfo info;
    /** Whether the mid service has answered in this run; a stored mid is asked for again once. */
    private static boolean confirmed;

    public static synchronized DeviceInfo getDeviceInfo(Context context) {
        if (info == null) {
            info = new DeviceInfo();
            String mid = ResourceUtil.getPreferences(context, MID_KEY);
            // info is assigned before parsing, so a stored value that is not an integer throws
            // here but leaves a cached record with mid 0 that later calls keep.
            info.mid = mid == null ? 0 : Integer.parseInt(mid);
        }
        NetworkInfo net = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The same shared object is updated, so every holder of it sees the new net type.
        if (net == null || !net.isConnected()) {
            info.netType = 0;
        } else {
            // Any connected type other than wifi counts as 2.
            info.netType = net.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        }
        return info;
    }

    /**
     * The kept mid, 0 when there is none.
     */
    public static int getMid(Context context) {
        return getDeviceInfo(context).mid;
    }

    /**
     * Saves the mid the mid service gave.
     */
    public static synchronized void saveMid(Context context) {
        // Stores whatever mid the shared record holds, so the caller must set info.mid first.
        ResourceUtil.savePreferences(context, MID_KEY, String.valueOf(getDeviceInfo(context).mid));
        confirmed = true;
    }

    /**
     * Whether the kept mid is still to be confirmed by the mid service in this run.
     */
    public static synchronized boolean isMidUnconfirmed() {
        return !confirmed;
    }

    /**
     * Drops the cached record, so the next getDeviceInfo reads the preferences again.
     */
    public static synchronized void reset() {
        info = null;
        confirmed = false;
    }
}
