package com.renrivik.stub;

import com.renrivik.hsy.core.sdk.util.CodecUtil;
import com.renrivik.mpkrunner.loader.PluginLoader;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * STAND-IN endpoints of the SDK server: the mid service, the reports, the enter report,
 * the update service and the update's APK. Text requests must carry the digest of their body.
 */
final class SdkReportEndpoints {
    static void install(SdkServer server) {
        // a new mid for each device the mid service has not seen
        final Map<String, Integer> mids = new HashMap<String, Integer>();
        server.register("/newprocess/Api/midService", (s, r) -> {
            JSONObject request = request(r);
            String device = request.optString("device") + "|" + request.optString("model");
            synchronized (mids) {
                if (!mids.containsKey(device)) {
                    mids.put(device, 1001 + mids.size());
                }
                return SdkServer.answerText(new JSONObject().put("mid", mids.get(device)).toString());
            }
        });
        SdkServer.Endpoint report = (s, r) -> SdkServer.answerText(new JSONObject().put("result", 0)
                .put("type", request(r).optString("type")).toString());
        for (String path : new String[] { "/appactivationservice", "/appsuccessservice", "/lbs",
                "/newprocess/Api/ol", "/newprocess/Api/paystatus" }) {
            server.register(path, report);
        }
        server.register("/uact", (s, r) -> SdkServer.answerText(new JSONObject().put("result", 0)
                .put("count", request(r).getJSONArray("events").length()).toString()));
        // the enter settings the server holds for the reporting app id; for an app it holds none
        // for, a refusal (the first value not 1)
        server.register("/newprocess/Api/mpkopen", (s, r) -> {
            Object[] args = PluginLoader.unpackArgs("iiiihihhhislh", SdkServer.readAll(
                    new GZIPInputStream(new ByteArrayInputStream(CodecUtil.decrypt(r.body)))), 0);
            int[] settings = s.enterSettings.get(args[0]);
            return CodecUtil.encrypt(settings == null ? PluginLoader.packArgs("hhih", 0, 0, 0, 0)
                    : PluginLoader.packArgs("hhih", 1, 0, settings[0], settings[1]));
        });
        // the update a run gave the server, when its verCode is above the app's
        server.register("/update", (s, r) -> {
            JSONObject offer = s.update;
            JSONObject answer = new JSONObject().put("status", 1);
            if (offer != null && offer.getInt("verCode") > request(r).getInt("verCode")) {
                answer = new JSONObject(offer.toString()).put("status", 0)
                        .put("appUrl", s.baseUrl() + "apk").put("apkSize", apk(offer).length);
            }
            return SdkServer.answerText(answer.toString());
        });
        server.register("/apk", (s, r) -> apk(s.update));
    }

    private static JSONObject request(SdkServer.Request r) throws Exception {
        if (!CodecUtil.digest(new String(r.body), 32).equals(r.headers.get("skymobi"))) {
            throw new IllegalArgumentException("digest does not match");
        }
        return new JSONObject(SdkServer.text(r));
    }

    /** STAND-IN for the update's APK: a few bytes naming it. */
    private static byte[] apk(JSONObject offer) {
        return ("STAND-IN APK " + offer.optString("appName") + " " + offer.optString("verName")).getBytes();
    }
}
