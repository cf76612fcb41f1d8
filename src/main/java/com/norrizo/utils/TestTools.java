package com.norrizo.utils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lanviza.core.SdkCore;

/**
 * Starts the in-app session recorder (com.lanviza) for the app. Its upload server is a setting: the
 * meta-data com.lanviza.server of the manifest's application element. Without it the recorder stays off.
 */
public class TestTools {

	public static final String SERVER_KEY = "com.lanviza.server";

	/** what the recorder takes beside events, input, screens and log lines: clicks */
	private static final String OPTIONS = "user-interactions";

	/** category of the app's own events */
	private static final int APP_EVENT = 1;

	static SdkCore core;

	public static void startTestSDK(Application app) {
		Bundle settings = null;
		try {
			settings = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// no settings
		}
		String server = settings == null ? null : settings.getString(SERVER_KEY);
		if (server == null) {
			Log.i("TestTools", "No " + SERVER_KEY + " meta-data: the session recorder stays off");
			return;
		}
		core = new SdkCore(app, server, OPTIONS);
		core.start();
	}

	public static void addEvent(String name) {
		if (core != null) {
			core.getEventQueue().trackEvent(APP_EVENT, "name", name);
		}
	}
}
