package com.lanviza.network.http;

import android.content.Context;

import com.lanviza.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts requests over HTTP on background threads, and hands each answer to its SessionCallback there.
 */
public class HttpRequester {

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, Constants.BACKGROUND_UPLOADER_THREAD_NAME);
			thread.setDaemon(true);
			return thread;
		}
	});

	private int timeoutMs = 10000;

	public void setTimeout(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public void post(String url, RequestParams params, SessionCallback callback) {
		byte[] body;
		try {
			body = params.toBytes();
		} catch (IOException e) {
			deliver(callback, e, null);
			return;
		}
		postBytes(null, url, body, params.getContentType(), callback);
	}

	/** Posts params that carry the server's method name themselves. */
	public void postWithMethod(String url, RequestParams params, SessionCallback callback) {
		post(url, params, callback);
	}

	/**
	 * @param context the context the request is made for; may be null
	 */
	public void postBytes(Context context, final String url, final byte[] body, final String contentType, final SessionCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Throwable error = null;
				String response = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeoutMs);
					connection.setReadTimeout(timeoutMs);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setFixedLengthStreamingMode(body.length);
					connection.setRequestProperty("Content-Type", contentType);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();

					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					response = in == null ? null : readText(in);
					if (status / 100 != 2) {
						error = new IOException("HTTP status " + status + " from " + url);
					}
					connection.disconnect();
				} catch (Throwable t) {
					error = t;
				}
				deliver(callback, error, response);
			}
		});
	}

	private static void deliver(SessionCallback callback, Throwable error, String response) {
		try {
			if (error == null) {
				callback.onSuccess(response);
			} else {
				callback.onFailure(error, response);
			}
		} finally {
			callback.onSessionEnd(response);
			callback.onComplete();
		}
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
