package com.renrivik.stub;

import com.renrivik.hsy.core.sdk.util.CodecUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * STAND-IN for the SDK server, which can't be had here: a small HTTP server on loopback that
 * answers the URLs the SDK calls. Each endpoint computes its answer from what it receives; every
 * request is kept in {@link #received} so a run can print it. Endpoints are added by
 * SdkReportEndpoints (reports, mid, update), PluginEndpoints (plugins) and LocationEndpoints (the
 * cell location service).
 */
public final class SdkServer {
    /** One received request. */
    public static final class Request {
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String path, Map<String, String> headers, byte[] body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    /** Answers one path; null means the server fails the request (HTTP 500). */
    public interface Endpoint {
        byte[] answer(SdkServer server, Request request) throws Exception;
    }

    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    /** The update the update service offers (its answer's fields but appUrl, apkSize), or null. */
    public volatile JSONObject update;
    /** The enter settings (buy, plugin) the server holds for each app id. */
    public final Map<Integer, int[]> enterSettings = new ConcurrentHashMap<Integer, int[]>();
    /** Paths the server fails (HTTP 500). */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final HttpServer http;

    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        SdkReportEndpoints.install(this);
        PluginEndpoints.install(this);
        LocationEndpoints.install(this);
    }

    public synchronized void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        Request request = new Request(exchange.getRequestURI().getPath(), headers,
                readAll(exchange.getRequestBody()));
        received.add(request);
        Endpoint endpoint;
        synchronized (this) {
            endpoint = endpoints.get(request.path);
        }
        byte[] answer = null;
        int status = 404;
        if (endpoint != null) {
            try {
                answer = failing.contains(request.path) ? null : endpoint.answer(this, request);
                status = answer == null ? 500 : 200;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
            }
        }
        if (answer == null) {
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The requests received on a path, in order. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<Request>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /** The text of a request, decoded as the SDK's HttpRequester encodes it. */
    public static String text(Request request) {
        return CodecUtil.decrypt(new String(request.body), CodecUtil.KEY1, CodecUtil.KEY2);
    }

    /** A text answer, encoded as the SDK's HttpRequester decodes it. */
    public static byte[] answerText(String text) {
        return CodecUtil.encrypt(text, CodecUtil.KEY1, CodecUtil.KEY2).getBytes();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
