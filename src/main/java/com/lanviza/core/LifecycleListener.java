package com.lanviza.core;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import org.json.JSONObject;

/**
 * A part of the recorder that reacts to the recorder and to the app. SdkCore hands each
 * happening to all its listeners; a listener overrides the methods it needs, the others do nothing.
 */
public class LifecycleListener {

	/** The recorder starts. */
	public void onStart(Context context) {
	}

	/** The app met a throwable. */
	public void onThrowable(Throwable throwable) {
	}

	/** The server answered, maybe with requests; response is its answer. */
	public void handleRequest(Context context, JSONObject response) {
	}

	/** The server opened the session; response is its answer. */
	public void onSessionStart(Context context, JSONObject response) {
	}

	/** No session could be opened: the recorder keeps events on disk. */
	public void onOffline() {
	}

	/** A file is to be attached to the session. */
	public void onFileReady(File file) {
	}

	public void onShutdown() {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onBackground() {
	}

	public void onForeground() {
	}
}
