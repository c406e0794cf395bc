/*
 * Base of every server action. A subclass's execute fills requestText or requestBody. send adds
 * headers and posts to getUrl, and HttpRequester runs the request on its own thread. That thread
 * calls back onResponse or onFailure. Both store responseText and call run, which parses the JSON
 * and hands it to handleJson or notifies observers. Observers receive an Integer event: 0 for
 * success, 1 for a server refusal, 2 for a transport or parse error.
 */
package com.renrivik.hsy.core.sdk.action;

import android.content.Context;
import android.util.Log;

import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;
import com.renrivik.hsy.core.sdk.util.CodecUtil;
import com.renrivik.mpkrunner.HandlerProvider;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionSupport extends Observable implements ResponseListener, Runnable {

	protected static final int EVENT_ERROR = 2;
	protected static final int EVENT_OK = 0;
	private String responseText;
	private int errorCode;
	private boolean busy;
	public Object result;
	protected HttpRequester http;
	protected String requestText;
	/**
	 * Headers persist for the action's lifetime and are re-sent on every request. Putting the same
	 * key again replaces its value.
	 */
	protected Map headers;
	protected String errorMessage;
	protected int method;
	protected Context context;
	protected byte[] requestBody;
	protected boolean debug;

	public ActionSupport(Context context, int method) {
		this.debug = HandlerProvider.isDebug();
		this.context = context;
		this.http = new HttpRequester(context);
		// The method field starts at 2, which createRequest turns into an HttpPost. The HttpPost
		// casts in sendRequest depend on that.
		this.method = 2;
		this.headers = new HashMap();
		this.busy = false;
	}

	/**
	 * The default returns null, which run reports as EVENT_ERROR. Actions that set binaryResponse
	 * override it.
	 */
	public String parseResponse(byte[] body) {
		return null;
	}

	protected static void addProVer(JSONObject json) throws JSONException {
		json.put("proVer", 1004);
	}

	/**
	 * A request's fields that name the app and the device: proVer, chnId, appId, afid and mid.
	 */
	protected final JSONObject appJson(AppContext appContext) throws JSONException {
		JSONObject json = new JSONObject();
		addProVer(json);
		json.put("chnId", appContext.getChannelId());
		json.put("appId", appContext.getAppId());
		json.put("afid", appContext.getAppVer());
		json.put("mid", DeviceInfoProvider.getDeviceInfo(this.context).mid);
		return json;
	}

	/**
	 * Whether the server refused (its result is not 0); observers then hear a failure with the
	 * server's result and message.
	 */
	protected final boolean refused(JSONObject json) {
		// A missing result reads as -1, so it also counts as a refusal.
		if (json.optInt("result", -1) == 0) {
			return false;
		}
		setErrorCode(json.optInt("result", -1));
		this.errorMessage = json.optString("msg");
		// refused does not call setChanged. It depends on run having called it just before
		// handleJson, or this notification reaches nobody.
		notifyObservers(1);
		return true;
	}

	public final int setErrorCode(int errorCode) {
		// Server codes are offset by 10000 to keep them apart from transport codes such as 600 and
		// 603. For example, result 3 is stored as 10003.
		this.errorCode = errorCode + 10000;
		return this.errorCode;
	}

	public final String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Runs on the request thread. Clearing responseText makes run report EVENT_ERROR, with the
	 * transport status stored unshifted as the error code.
	 */
	public final void onFailure(int errorCode, String errorMessage) {
		Log.e("ActionSupport", "do action response error "
				+ errorCode + "|" + errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.responseText = null;
		run();
	}

	public final void onResponse(Object object) {
		if (this.debug) {
			Log.d("ActionSupport", "action response json is " + object);
		}
		if (object instanceof String)
			this.responseText = (String) object;
		else {
			// A byte[] body goes through parseResponse. A null from it ends as EVENT_ERROR.
			this.responseText = parseResponse((byte[]) object);
		}
		run();
	}

	public final void addHeader(String key, String value) {
		this.headers.put(key, value);
	}

	public abstract void execute(Object... parameters);

	public final int getErrorCode() {
		return this.errorCode;
	}

	public void sendRequest(String requestUrl, String requestText) throws UnsupportedEncodingException {
		if (this.debug) {
			Log.d("ActionSupport", "action request url is " + requestUrl);
		}
		if (this.debug) {
			Log.d("ActionSupport", "action request content is "
					+ requestText);
		}

		HttpUriRequest httpRequest = HttpRequester.createRequest(requestUrl,
				this.method);
		// A text payload takes precedence over requestBody. With encryption on, the digest header
		// is computed from the encrypted text.
		if (requestText != null) {
			HttpPost httpPost = (HttpPost) httpRequest;
			if (this.http.isEncrypt()) {
				requestText = CodecUtil.encrypt(requestText,
						CodecUtil.KEY1, CodecUtil.KEY2);
				addHeader("skymobi", CodecUtil.digest(
						requestText, 32));
			}
			httpPost.setEntity(new StringEntity(requestText) );
		} else if (this.requestBody != null) {
			// The binary path overwrites the proVer header that send set. The body is compressed
			// before it is encrypted.
			addHeader("proVer", "1005");
			HttpPost httpPost = (HttpPost) httpRequest;
			byte[] data = CodecUtil.compress(this.requestBody);
			if (this.http.isEncrypt())
				data = CodecUtil.encrypt(data);

			httpPost.setEntity(new ByteArrayEntity(data) );
		}

		Set keys = this.headers.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String value = (String) headers.get(key);
			httpRequest.addHeader(key, value);
		}
		// Returns at once. The outcome arrives later on the worker thread, through onResponse or
		// onFailure.
		this.http.execute(httpRequest, this);
	}

	public abstract void handleJson(JSONObject json) throws JSONException;

	public void send() {
		try {
			// Any exception here is only printed and no observer is told, so a retry chain stops
			// silently.
			addHeader("proVer", "1004");
			addHeader("postchk", String
					.valueOf(new Random()
							.nextInt(Integer.MAX_VALUE)));
			sendRequest(getUrl(), this.requestText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract String getUrl();

	public void run() {
		// Observable clears its changed flag after each notification, so each run allows exactly
		// one delivered notification.
		setChanged();
		if (this.responseText == null)
			notifyObservers(EVENT_ERROR);
		else
			try {
				if (this.responseText.trim().length() == 0) {
					// A blank body is treated as an empty object, so handleJson still runs.
					this.responseText = "{}";
				}
				JSONObject json = new JSONObject(this.responseText);
				handleJson(json);
			} catch (Exception e) {
				Log.e("ActionSupport",
						"parse json error on action run method");
				e.printStackTrace();
				this.errorMessage = "parse response json error";
				notifyObservers(EVENT_ERROR);
			}
	}

}
