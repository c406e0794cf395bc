/*
 * Builds and executes the HTTP requests for the actions, and reads the replies as text or bytes.
 * It decrypts them unless decrypt is off. The service urls are static and shared by every
 * instance. Each construction may rewrite them from configured hosts. One request runs per
 * RequestThread: executeRequest stores the client and response in fields, and readResponse
 * consumes them and then shuts the client down.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renrivik.hsy.core.sdk.util.CodecUtil;
import com.renrivik.mpkrunner.HandlerProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpRequester {

    /**
     * This prefix is swapped for REQ_SDK_HOST in each url built from it. googleLocationUrl and
     * updateUrl do not start with it.
     */
    private static String baseUrl = "http://sdk-server.example/";
    public static String midServiceUrl = baseUrl + "newprocess/Api/midService";
    public static String activationUrl = baseUrl + "appactivationservice";
    public static String successUrl = baseUrl + "appsuccessservice";
    public static String lbsUrl = baseUrl + "lbs";
    public static String googleLocationUrl = "http://www.google.com/loc/json";
    public static String uactUrl = baseUrl + "uact";
    public static String plugUpdateUrl = baseUrl + "newprocess/Api/plugUpdate";
    public static String updateUrl = "http://update-server.example/update";

    public static String olUrl = baseUrl + "newprocess/Api/ol";

    public static String payStatusUrl = baseUrl + "newprocess/Api/paystatus";

    public static String mpkOpenUrl = baseUrl + "newprocess/Api/mpkopen";

    public static String plugListUrl = baseUrl + "newprocess/Api/plglist";
    protected String errorMessage;
    protected int httpStatus;
    /**
     * Set by actions whose server answers in bytes. readResponse then returns a byte[] instead of
     * a String.
     */
    protected boolean binaryResponse;
    private Context context;
    private HttpClient client;
    private HttpResponse response;
    private boolean encrypt;
    private boolean decrypt;

    public HttpRequester(Context context) {
        this.context = context;
        this.encrypt = true;
        this.decrypt = true;
        // a configured host replaces the default base of all service urls
        String baseHost = HandlerProvider.getProperty("REQ_SDK_HOST");
        if (baseHost != null) {
            if (!baseHost.endsWith("/")) {
                baseHost = baseHost + "/";
            }
            // replace only matches while a url still contains baseUrl. Later constructions with
            // the same host change nothing, and since baseUrl itself is never updated, a different
            // host set later has no effect.
            midServiceUrl = midServiceUrl.replace(baseUrl, baseHost);
            activationUrl = activationUrl.replace(baseUrl, baseHost);
            successUrl = successUrl.replace(baseUrl, baseHost);
            lbsUrl = lbsUrl.replace(baseUrl, baseHost);
            uactUrl = uactUrl.replace(baseUrl, baseHost);
            plugUpdateUrl = plugUpdateUrl.replace(baseUrl, baseHost);
            olUrl = olUrl.replace(baseUrl, baseHost);
            payStatusUrl = payStatusUrl.replace(baseUrl, baseHost);
            mpkOpenUrl = mpkOpenUrl.replace(baseUrl, baseHost);
            plugListUrl = plugListUrl.replace(baseUrl, baseHost);
        }
        String updateHost = HandlerProvider.getProperty("REQ_SDK_UPDATE_HOST");
        if (updateHost != null) {
            if (!updateHost.endsWith("/")) {
                updateHost = updateHost + "/";
            }
            // updateUrl is rebuilt from the host rather than replaced, so every construction sets
            // it afresh.
            updateUrl = updateHost + "update";
        }
    }

    /**
     * Returns the WAP proxy for mobile connections without an IMSI or with one starting with 46001, otherwise null.
     */
    public static Proxy getProxy(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Proxy proxy = null;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only an available mobile connection can get a proxy. Wi-Fi or no active network returns
        // null.
        if ((info != null) && (info.isAvailable()) && (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephony != null ? telephony.getSubscriberId() : null;
            if (imsi == null) {
                imsi = "";
            }
            if ((imsi == null) || (imsi.equals("")) || (imsi.startsWith("46001"))) {
                // The extra info is lowercased with the default locale, so "wap" matches in any
                // case.
                String extraInfo = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase(Locale.getDefault());
                if (extraInfo.contains("wap")) {
                    String host = android.net.Proxy.getDefaultHost();
                    int port = android.net.Proxy.getDefaultPort();
                    // With no default proxy host, null is returned even on a matching connection.
                    if (host != null) {
                        InetSocketAddress address = new InetSocketAddress(host, port);
                        proxy = new Proxy(Proxy.Type.HTTP, address);
                    }
                }
            }
        }
        return proxy;
    }

    public static HttpUriRequest createRequest(String url, int method) {
        HttpUriRequest httpRequest = null;
        // Only method 1 builds a GET. Every other value, including 2, builds a POST.
        if (method == 1)
            httpRequest = new HttpGet(url);
        else {
            httpRequest = new HttpPost(url);
        }
        // Turning off expect-continue sends the body at once instead of waiting for an interim
        // server reply.
        httpRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        return httpRequest;
    }

    public final void execute(HttpUriRequest request, ResponseListener response) {
        // Every call starts a new thread that writes client, response and the error fields. One
        // requester should therefore carry only one request at a time.
        RequestThread thread = new RequestThread(this, request, response);
        thread.start();
    }

    public final void setDecrypt(boolean decrypt) {
        this.decrypt = decrypt;
    }

    public final boolean isEncrypt() {
        return this.encrypt;
    }

    public final boolean executeRequest(HttpUriRequest request) {
        HttpParams httpParams = new BasicHttpParams();
        // A fresh client is built for every request, with a 15 000 ms connect timeout and a 25 000
        // ms read timeout.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 25000);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        Proxy proxy = getProxy(this.context);
        if (proxy != null)
            httpParams.setParameter("http.route.default-proxy", new HttpHost("10.0.0.172", 80));
        this.client = new DefaultHttpClient(httpParams);
        try {
            this.response = this.client.execute(request);
            StatusLine status = this.response.getStatusLine();
            // A reply without a status line counts as success.
            if (status == null) {
                return true;
            }
            int code = status.getStatusCode();
            // Any status other than 200, including other 2xx codes, fails with the server's code
            // and reason phrase.
            if (code != 200) {
                this.httpStatus = code;
                this.errorMessage = status.getReasonPhrase();
                return false;
            }

            return true;
        } catch (ConnectTimeoutException cte) {
            // Timeouts map to 600 and every other failure to 603. ActionSupport.onFailure stores
            // these unchanged as the action's error code.
            this.httpStatus = 600;
            this.errorMessage = "connect timeout";
            return false;
        } catch (SocketTimeoutException ste) {
            this.httpStatus = 600;
            this.errorMessage = "socket timeout";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            this.httpStatus = 603;
            this.errorMessage = ("request data error " + e.getMessage());
        }
        return false;
    }

    public final Object readResponse() {
        try {
            Object result = null;
            InputStream in;
            String text;
            try {
                if (this.response == null) {
                    // With no response, null is returned, and ActionSupport treats that as
                    // EVENT_ERROR.
                    return result;
                }
                HttpEntity entity = this.response.getEntity();
                in = entity.getContent();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] bytes = new byte[512];
                for(;;){
                    int len = in.read(bytes);
                    if (len == -1) {
                        break;
                    }
                    out.write(bytes, 0, len);
                }
                // Binary replies return early, either decrypted or raw. ActionSupport.onResponse
                // sends any non-String to parseResponse.
                if (this.binaryResponse) {
                    // binary responses are returned without closing the stream
                    if (this.decrypt) {
                        return CodecUtil.decrypt(out.toByteArray());
                    }
                    return out.toByteArray();
                }
                // Decoded with the platform default charset.
                text = new String(out.toByteArray());
            } catch (Exception e2) {
                e2.printStackTrace();
                return result;
            }
            try {
                // If decryption throws, the undecrypted text is returned instead.
                result = this.decrypt ? CodecUtil.decrypt(text, CodecUtil.KEY1, CodecUtil.KEY2) : text;
            } catch (Exception e2) {
                // fall back to the raw text when it cannot be decrypted
                e2.printStackTrace();
                return text;
            }
            try {
                in.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            return result;
        } finally {
            // The finally block runs on every path, early returns included. The client can't be
            // reused after this, which is why executeRequest builds a new one each time.
            if (this.client != null)
                this.client.getConnectionManager().shutdown();
        }
    }

    public final void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
