package com.norrizo.client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its Robolectric host: launches the launcher activity and prints what the screen shows
 * at each step; the taps to make come from the property "taps" (texts or [id] names, comma-separated).
 * Run: mvn -q test -Dtest=StartApp -Dtaps="Agree,[demoModeButton]"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppDriver app = new AppDriver().launch(null);
		app.allowPermissions();
		String taps = System.getProperty("taps", "");
		app.waitFor(null, 5000);
		System.out.println("screen: " + app.activity.getClass().getSimpleName() + " " + app.screenTexts());
		for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
			System.out.println("tap: " + tap);
			app.tap(tap.trim());
			app.waitFor(null, 5000);
			System.out.println("screen: " + app.activity.getClass().getSimpleName() + " " + app.screenTexts());
		}
	}
}
