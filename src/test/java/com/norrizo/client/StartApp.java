package com.norrizo.client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its Robolectric host: launches the launcher activity and prints what the screen shows
 * at each step; the taps to make come from the property "taps" (texts or [id] names, comma-separated).
 * With -Dcu=home (the demo home, its users registering with their keys) or -Dcu=empty, the CU stand-in runs on
 * 127.0.0.1 for the app to find.
 * Run: mvn -q test -Dtest=StartApp -Dtaps="[agreeButton],[demoModeButton]"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String cu = System.getProperty("cu", "");
		CuHome home = cu.isEmpty() ? null : new CuHome(cu.equals("empty") ? null : CuHome.USERS);
		AppDriver app = new AppDriver().launch(null);
		app.allowPermissions();
		String taps = System.getProperty("taps", "");
		app.waitFor(null, 5000);
		System.out.println("screen: " + app.activity.getClass().getSimpleName() + " " + app.screenTexts());
		for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
			System.out.println("tap: " + tap);
			if (tap.contains("=")) app.type(tap.substring(0, tap.indexOf('=')).trim(), tap.substring(tap.indexOf('=') + 1));
			else app.tap(tap.trim());
			app.waitFor(null, 5000);
			System.out.println("screen: " + app.activity.getClass().getSimpleName() + " " + app.screenTexts());
		}
		if (home != null) home.stop();
	}
}
