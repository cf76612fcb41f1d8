package com.norrizo.client.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts parameters as JSON to the NorriZo account service and hands the answer back on the main thread.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .build();

    public interface Callback {
        // error is null on success; response is the body of the answer
        void onResult(HttpError error, String response);
    }

    public static class HttpError extends Exception {
        private final int errorCode;

        public HttpError(int errorCode, String message, Throwable cause) {
            super(message, cause);
            this.errorCode = errorCode;
        }

        // the HTTP status, or -1 when no answer came
        public int getErrorCode() {
            return errorCode;
        }
    }

    public static void post(String url, HashMap<String, String> params, final Callback callback) {
        Log.d(TAG, "post: " + url);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, new Gson().toJson(params)))
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "post failed: " + url, e);
                deliver(callback, new HttpError(-1, e.getMessage(), e), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful())
                    deliver(callback, null, body);
                else
                    deliver(callback, new HttpError(response.code(), body, null), body);
            }
        });
    }

    private static void deliver(final Callback callback, final HttpError error, final String response) {
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(error, response));
    }
}
