/*
 * Reads the serving cell once, in the constructor, from TelephonyManager. MCC and MNC come from
 * the network operator string. LAC and cell id come from a GSM location, or system, network and
 * base station ids from a CDMA one. isAvailable reports whether a location came back and the MCC
 * parsed positive.
 */
package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * The serving cell as the telephony service gives it. A CDMA cell carries its base station's
 * position; a GSM cell has none until the location service gives it (lat, lng).
 */
public final class CellInfo {
    public int mcc;
    public int mnc;
    public int lac;
    public int cid;
    public double lat;
    public double lng;
    private boolean read;
    private boolean gsm;

    public CellInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperator();
        CellLocation location = tm.getCellLocation();
        // The operator string is MCC (three digits) then MNC, so "46000" gives mcc 460 and mnc 0;
        // three characters or fewer leave both 0 and make isAvailable false.
        if (operator != null && operator.length() > 3) {
            mcc = Integer.parseInt(operator.substring(0, 3));
            mnc = Integer.parseInt(operator.substring(3));
        }
        if (location instanceof GsmCellLocation) {
            GsmCellLocation cell = (GsmCellLocation) location;
            gsm = true;
            lac = cell.getLac();
            cid = cell.getCid();
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cell = (CdmaCellLocation) location;
            // For a CDMA cell the system id replaces the MNC taken from the operator string.
            mnc = cell.getSystemId();
            lac = cell.getNetworkId();
            cid = cell.getBaseStationId();
            // the base station's position is given in quarter seconds
            lat = cell.getBaseStationLatitude() / 14400.0;
            lng = cell.getBaseStationLongitude() / 14400.0;
        }
        // A GSM cell leaves lat and lng at 0 here, as does an unknown location type.
        read = location != null && mcc > 0;
    }

    /**
     * Whether cell data could be read.
     */
    public boolean isAvailable() {
        return read;
    }

    /**
     * Whether the cell is a GSM cell, whose position must be asked for.
     */
    public boolean isGsm() {
        return gsm;
    }
}
