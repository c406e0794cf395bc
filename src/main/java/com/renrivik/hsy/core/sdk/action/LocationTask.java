package com.renrivik.hsy.core.sdk.action;

import android.content.Context;

import com.renrivik.hsy.core.sdk.suport.CellInfo;
import com.renrivik.mpkrunner.tracker.DataPointReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the location service where the GSM cell is and keeps its position in the CellInfo.
 * The location service takes plain JSON.
 */
public final class LocationTask extends ActionSupport {
    public LocationTask(Context context) {
        super(context, 2);
        this.http.setEncrypt(false);
        this.http.setDecrypt(false);
    }

    public final void execute(Object... args) {
        try {
            CellInfo cell = DataPointReporter.getCellInfo(this.context);
            JSONObject tower = new JSONObject();
            tower.put("cell_id", cell.cid);
            tower.put("location_area_code", cell.lac);
            tower.put("mobile_country_code", cell.mcc);
            tower.put("mobile_network_code", cell.mnc);
            JSONObject json = new JSONObject();
            json.put("version", "1.1.0");
            json.put("radio_type", "gsm");
            json.put("request_address", false);
            json.put("cell_towers", new JSONArray().put(tower));
            this.requestText = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void handleJson(JSONObject json) throws JSONException {
        JSONObject location = json.getJSONObject("location");
        CellInfo cell = DataPointReporter.getCellInfo(this.context);
        cell.lat = location.getDouble("latitude");
        cell.lng = location.getDouble("longitude");
        notifyObservers(EVENT_OK);
    }

    protected final String getUrl() {
        return HttpRequester.googleLocationUrl;
    }
}
