package com.renrivik.stub;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * STAND-IN for the cell location service that LocationTask asks (HttpRequester.googleLocationUrl),
 * which can't be had here; a run points that URL at this server's /loc/json. It takes the
 * service's plain JSON lookup and answers the position of the cell tower the lookup names, from
 * the towers the server is given by {@link #tower}; a tower it does not know fails the lookup.
 */
public final class LocationEndpoints {
    private static final Map<SdkServer, Map<String, double[]>> TOWERS =
            Collections.synchronizedMap(new WeakHashMap<SdkServer, Map<String, double[]>>());

    static void install(SdkServer server) {
        final Map<String, double[]> towers = new ConcurrentHashMap<String, double[]>();
        TOWERS.put(server, towers);
        server.register("/loc/json", (s, request) -> {
            JSONObject tower = new JSONObject(new String(request.body)).getJSONArray("cell_towers").getJSONObject(0);
            double[] position = towers.get(key(tower.getInt("mobile_country_code"),
                    tower.getInt("mobile_network_code"), tower.getInt("location_area_code"), tower.getInt("cell_id")));
            return position == null ? null : new JSONObject().put("location", new JSONObject()
                    .put("latitude", position[0]).put("longitude", position[1])).toString().getBytes();
        });
    }

    /** Gives the server a cell tower and its position. */
    public static void tower(SdkServer server, int mcc, int mnc, int lac, int cid, double lat, double lng) {
        TOWERS.get(server).put(key(mcc, mnc, lac, cid), new double[] { lat, lng });
    }

    private static String key(int mcc, int mnc, int lac, int cid) {
        return mcc + "/" + mnc + "/" + lac + "/" + cid;
    }
}
