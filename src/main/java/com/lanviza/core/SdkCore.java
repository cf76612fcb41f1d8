package com.lanviza.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lanviza.Constants;
import com.lanviza.LanviZa;
import com.lanviza.capture.OverlayFactory;
import com.lanviza.capture.ViewFilter;
import com.lanviza.capture.ViewRegion;
import com.lanviza.capture.ViewTreeCapture;
import com.lanviza.config.SessionConfig;
import com.lanviza.crash.ExceptionLogger;
import com.lanviza.events.EventQueue;
import com.lanviza.handler.BuildInfoHandler;
import com.lanviza.logs.LogNoiseFilter;
import com.lanviza.logs.LogSink;
import com.lanviza.logs.LogcatReader;
import com.lanviza.logs.LogfileReader;
import com.lanviza.network.ApiClientFactory;
import com.lanviza.network.EventSender;
import com.lanviza.network.NetworkUtils;
import com.lanviza.network.data.EventData;
import com.lanviza.network.http.RequestParams;
import com.lanviza.network.http.SessionCallback;
import com.lanviza.session.Session;
import com.lanviza.upload.FileUploader;
import com.lanviza.util.BitmapFingerprint;
import com.lanviza.util.BitmapUtils;
import com.lanviza.util.DeviceInfo;
import com.lanviza.util.EventDispatcher;
import com.lanviza.util.InputInterceptor;
import com.lanviza.util.ViewNode;
import com.lanviza.util.WindowUtils;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recorder at work in an app. It opens a session with the server and runs the event queue, and
 * hands what happens to its listeners (exception logging, build info, file attach). It records the input
 * on each activity's window, captures the screen, and records the app's own log lines.
 */
public class SdkCore extends EventDispatcher implements LogSink {

	/** category of the events made of the app's log lines */
	private static final int LOG_CATEGORY = 25;

	/** how often, once a session is open, pending events are sent and the screen is captured */
	private static final long TICK_MS = 1000;

	private final Application app;

	private final EventSender sender;

	private final SessionConfig config;

	private final EventQueue eventQueue = new EventQueue();

	private final ViewFilter viewFilter = new ViewFilter();

	private final LanviZa.LogEventFilter logFilter = new LogNoiseFilter();

	private final FileUploader fileUploader = new FileUploader(this);

	private final ViewTreeCapture capture = new ViewTreeCapture(new ScreenUploader());

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** the open session; its token is null until the server opens it */
	private volatile Session session;

	private boolean logfileRead = false;

	/**
	 * @param options the names of the session's options (see SessionConfig)
	 */
	public SdkCore(Application app, String serverUrl, String options) {
		this.app = app;
		this.sender = new ApiClientFactory().createClient(serverUrl);
		this.config = new SessionConfig(options);
		this.session = new Session(sender, null);
	}

	public EventQueue getEventQueue() {
		return eventQueue;
	}

	public Session getSession() {
		return session;
	}

	public EventSender getEventSender() {
		return sender;
	}

	public void start() {
		NetworkUtils.init((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE),
				(WifiManager) app.getSystemService(Context.WIFI_SERVICE));

		eventQueue.setStoragePath(app.getFilesDir().getAbsolutePath());
		eventQueue.setTransport(sender);
		eventQueue.setConfig(config);
		eventQueue.start();

		addListener(new ExceptionLogger(this));
		addListener(new BuildInfoHandler(this));
		addListener(fileUploader);
		notifyStart(app);

		app.registerActivityLifecycleCallbacks(new InputRecorder());

		// a throwable that ends a thread is recorded, and the pending events saved, before it goes on as before
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				notifyError(throwable);
				eventQueue.close();
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});

		new LogcatReader(this).start();

		RequestParams params = new RequestParams();
		params.put(com.lanviza.util.Constants.PACKAGE_NAME_KEY, app.getPackageName());
		params.put("deviceData", new DeviceInfo().getDeviceInfo(app).toString());
		sender.sendWithTimeout(params, new SessionCallback() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject response = new JSONObject(body);
					if ("ok".equals(response.optString("status")) && response.has("token")) {
						openSession(response);
						return;
					}
				} catch (JSONException e) {
					// not an answer to read: no session
				}
				goOffline(body);
			}

			@Override
			public void onFailure(Throwable error, String body) {
				goOffline(String.valueOf(error));
			}
		});
	}

	private void openSession(JSONObject response) {
		session = new Session(sender, response.optString("token"));
		eventQueue.setSession(session);
		notifySession(app, response);
		notifyEvent(app, response);

		new Timer(com.lanviza.util.Constants.BACKGROUND_TIMER_THREAD_NAME, true).schedule(new TimerTask() {
			@Override
			public void run() {
				eventQueue.flush();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						DisplayMetrics metrics = app.getResources().getDisplayMetrics();
						capture.captureTree(metrics.widthPixels, metrics.heightPixels, viewFilter, Arrays.asList(WindowUtils.getRootViews()));
					}
				});
			}
		}, TICK_MS, TICK_MS);
	}

	private void goOffline(String reason) {
		Log.v(Constants.TAG, "No session: " + reason);
		eventQueue.enableOfflineMode();
		fileUploader.onOffline();
	}

	@Override
	public void onEntry(long timestamp, String level, String tag, String message) {
		// the recorder's own lines are not recorded
		if (!Constants.TAG.equals(tag) && logFilter.accept(level, tag, message)) {
			EventData data = new EventData();
			data.put("time", String.valueOf(timestamp));
			data.put("level", level);
			data.put("tag", tag);
			data.put("message", message);
			eventQueue.trackEvent(LOG_CATEGORY, "data", data);
		}
	}

	/** The logcat reader got nothing: the log device is read instead, and after it there is nothing left to try. */
	@Override
	public synchronized void onFinished() {
		if (!logfileRead) {
			logfileRead = true;
			new LogfileReader(this).start();
		}
	}

	/** Uploads each capture of the screen that differs from the one before. */
	private class ScreenUploader extends OverlayFactory {

		private BitmapFingerprint lastScreen;

		@Override
		public void deliver(Bitmap bitmap, ViewNode layoutTree, Set texts, List<ViewRegion> regions) {
			if (bitmap == null || lastScreen != null && !lastScreen.differsFrom(bitmap)) {
				return;
			}
			lastScreen = new BitmapFingerprint(bitmap);

			RequestParams params = new RequestParams();
			params.put("sessionToken", session.getToken());
			params.put("time", String.valueOf(System.currentTimeMillis()));
			params.putFile("screenshot", new ByteArrayInputStream(BitmapUtils.toJpegBytes(bitmap, BitmapUtils.DEFAULT_JPEG_QUALITY)), "screenshot.jpeg", "image/jpeg");
			sender.sendScreenshot(params, new SessionCallback());
		}
	}

	/** Records the input on the window of each activity that resumes. */
	private class InputRecorder implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// the window is found from a view made with the activity as its context: the activity's own content,
			// which an activity may set only once resumed after a permission answer
			View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			if (content != null) {
				InputInterceptor.wrap(content, eventQueue, config, viewFilter);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
