package com.lanviza.network;

import android.net.Uri;
import android.util.Log;

import com.lanviza.network.http.HttpRequester;
import com.lanviza.network.http.RequestParams;
import com.lanviza.network.http.SessionCallback;
import com.lanviza.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * Sends events to the API server
 */
public class EventSender {

	public static final int CODE_100 = 100;

	public static final int CODE_101 = 101;

	public static final int CODE_107 = 107;

	public static final int CODE_2 = 2;

	public static final int CODE_119 = 119;

	public static final int CODE_122 = 122;

	private static final String BUILD_KEY = "build";

	private static final String SESSION_TOKEN_KEY = "sessionToken";

	private static final java.lang.String DATA_KEY = "data";

	/** API endpoint */
	public final String serverUrl;

	/** URL of an event collector, if one is set: batches carry it, and a batch saved to disk is resent to it */
	public String collector;

	/**
	 * Constructs a new event sender object
	 *
	 * @param serverUrl The server endpoint
	 */
	public EventSender(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	private String buildMethodUrl(String method) {
		return serverUrl + "?method=" + method;
	}

	private static String buildUrl(String serverUrl, String method, String build, String token) {
		return serverUrl + "?method=" + method + "&build=" + build + "&sessionToken=" + token;
	}

	public void sendWithTimeout(RequestParams params, SessionCallback postAction) {
		sendRequestWithTimeout(Constants.METHOD_TIMED_REQUEST, params, postAction, 30000);
	}

	public void sendLog(RequestParams postParams, SessionCallback postAction) {
		sendRequest(Constants.METHOD_LOG, postParams, postAction);
	}

	public void sendCrashReport(RequestParams postParams, SessionCallback postAction) {
		sendRequest(Constants.METHOD_CRASH_REPORT, postParams, postAction);
	}

	public void sendCompressed(String build, String sessionToken, String sessionData, SessionCallback postAction) {
        trySendCompressed(build, sessionToken, sessionData, postAction, buildUrl(serverUrl, Constants.METHOD_SESSION_DATA, build, sessionToken));
	}

    public void sendCompressedWithToken(String build, String sessionToken, String serverUrl, String sessionData, SessionCallback postAction){
        trySendCompressed(build, sessionToken, sessionData, postAction, buildUrl(serverUrl, Constants.METHOD_SESSION_DATA, build, sessionToken));
    }

	public void sendUpload(RequestParams postParams, SessionCallback postAction) {
		sendRequest(Constants.METHOD_UPLOAD, postParams, postAction);
	}

	public void sendEvents(RequestParams postParams, SessionCallback postAction) {
		sendRequest(Constants.METHOD_EVENTS, postParams, postAction);
	}

	public void sendSessionData(String data, String sessionToken, SessionCallback postAction) {
		RequestParams params = new RequestParams();
		params.put(SESSION_TOKEN_KEY, sessionToken);
		params.put(DATA_KEY, data);
		sendUpload(params, postAction);
	}

	public void sendMetadata(RequestParams postParams, SessionCallback postAction) {
		sendRequest(Constants.METHOD_METADATA, postParams, postAction);
	}

	public void uploadImage(Map params, byte[] photoBytes, SessionCallback postAction) {
		String uploadMethod = Constants.METHOD_METADATA;
		String destUrl = buildMethodUrl(uploadMethod);

		Uri.Builder builder = Uri.parse(destUrl).buildUpon();
		for (String key : (Set<String>) params.keySet()) {
			String value = (String) params.get(key);
			builder.appendQueryParameter(key, value);
		}

		destUrl = builder.toString();

        HttpRequester httpRequester = new HttpRequester();
        httpRequester.postBytes(null, destUrl, photoBytes, "image/jpeg", postAction);
	}

	public void sendFile(RequestParams postParams, SessionCallback postAction) {
		Log.d(com.lanviza.Constants.TAG, "Sending file to:  " + Constants.firstLine(serverUrl));
		sendRequest(Constants.METHOD_FILE, postParams, postAction);
	}

	public void sendScreenshot(RequestParams postParams, SessionCallback postAction) {
		sendRequest(Constants.METHOD_SCREENSHOT, postParams, postAction);
	}

	public void sendFeedback(RequestParams postParams, SessionCallback postAction) {
		Log.d(com.lanviza.Constants.TAG, "Sending feedback to:  " + Constants.firstLine(serverUrl));
		sendRequest(Constants.METHOD_FEEDBACK, postParams, postAction);
	}

    public void sendAnonymousFeedback(RequestParams postParams, SessionCallback postAction) {
        Log.d(com.lanviza.Constants.TAG, "Sending anonymous feedback to:  " + Constants.firstLine(serverUrl));
        sendRequest(Constants.METHOD_ANONYMOUS_FEEDBACK, postParams, postAction);
    }

	public void sendDeviceInfo(RequestParams postParams, SessionCallback postAction) {
		sendRequest(Constants.METHOD_DEVICE_INFO, postParams, postAction);
	}

	public void sendCheck(RequestParams postParams, SessionCallback postAction) {
		sendRequest(Constants.METHOD_CHECK, postParams, postAction);
	}

	public void sendSessionEnd(RequestParams postParams, SessionCallback postAction) {
		sendMethod(Constants.METHOD_SESSION_END, postParams, postAction);
	}

	public String getServerUrl() {
		return this.serverUrl;
	}

	private void sendRequest(String url, RequestParams postParams, SessionCallback postAction) {
		sendRequestWithTimeout(url, postParams, postAction, null);
	}

	private void sendRequestWithTimeout(String url, RequestParams postParams, SessionCallback postAction, Integer timeout) {
        HttpRequester httpRequester = new HttpRequester();
        if (timeout != null) {
			httpRequester.setTimeout(timeout);
		}
        httpRequester.post(buildMethodUrl(url), postParams, postAction);
    }

	private void sendBytesJson(String url, byte[] body, SessionCallback postAction) {
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.postBytes(null, url, body, "application/json", postAction);
    }

	private void sendMethod(String method, RequestParams postParams, SessionCallback postAction) {
		postParams.put("method", method);
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.postWithMethod(serverUrl, postParams, postAction);
    }

	// Sends the gzipped data; on any failure falls back to a plain form request
	private void trySendCompressed(String build, String sessionToken, String sessionData, SessionCallback postAction, String sessionCompressedUploadUrl) {
        try {
            byte[] body = sessionData.getBytes("UTF-8");
            body = gzip(body);
            sendBytesJson(sessionCompressedUploadUrl, body, postAction);
        } catch (Throwable t) {
            RequestParams params = new RequestParams();
            params.put(BUILD_KEY, build);
            params.put(SESSION_TOKEN_KEY, sessionToken);
            params.put(DATA_KEY, sessionData);
            new HttpRequester().post(sessionCompressedUploadUrl, params, postAction);
        }
    }

	private byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

		GZIPOutputStream gzos = new GZIPOutputStream(bos);
		gzos.write(data);
		gzos.close();

		byte[] compressed = bos.toByteArray();
		bos.close();

		return compressed;
	}
}
