package com.renrivik.stub;

import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * STAND-IN endpoints of the SDK server: the plug update and plugin list URLs, answered
 * from the plugin files the server is given by {@link #serve}, and those files under /plugins/.
 * A file is named <plugName>_<version><suffix>, e.g. samplePlugin_2.plg.
 */
public final class PluginEndpoints {
    private static final Map<SdkServer, Map<String, byte[]>> FILES =
            Collections.synchronizedMap(new WeakHashMap<SdkServer, Map<String, byte[]>>());

    static void install(SdkServer server) {
        final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
        FILES.put(server, files);
        server.register("/newprocess/Api/plugUpdate", (s, request) -> {
            JSONObject ask = new JSONObject(SdkServer.text(request));
            String name = ask.getString("plugName");
            String suffix = ask.getString("suffix");
            String best = null;
            long bestVer = -1;
            for (String file : files.keySet()) {
                if (file.startsWith(name + "_") && file.endsWith(suffix)) {
                    long ver = Long.parseLong(file.substring(name.length() + 1, file.length() - suffix.length()));
                    if (ver > bestVer) {
                        best = file;
                        bestVer = ver;
                    }
                }
            }
            JSONObject answer = best == null
                    ? new JSONObject().put("result", 1).put("msg", "no plugin " + name)
                    : new JSONObject().put("result", 0).put("plugVer", bestVer)
                            .put("url", s.baseUrl() + "plugins/" + best);
            return SdkServer.answerText(answer.toString());
        });
        server.register("/newprocess/Api/plglist", (s, request) -> {
            TreeSet<String> names = new TreeSet<String>();
            for (String file : files.keySet()) {
                names.add(file.substring(0, file.indexOf('_')));
            }
            JSONObject answer = new JSONObject().put("result", 0).put("plugins", new org.json.JSONArray(names));
            return SdkServer.answerText(answer.toString());
        });
    }

    /** Gives the server a plugin file: announced by both URLs and served as it is. */
    public static void serve(SdkServer server, String fileName, byte[] content) {
        FILES.get(server).put(fileName, content);
        server.register("/plugins/" + fileName, (s, request) -> content);
    }
}
