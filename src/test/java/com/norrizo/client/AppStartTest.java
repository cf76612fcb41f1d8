package com.norrizo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norrizo.client.cuInterface.connection.CuConnectionManager;
import com.norrizo.client.splash.SplashWelcomeActivity;
import com.norrizo.data.UnitItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** From the start to the not-found screen: permissions, terms, the search for a CU on this machine. */
	static AppDriver startToNotFound() {
		AppDriver app = new AppDriver().launch(null);
		assertTrue(app.activity instanceof SplashWelcomeActivity);
		assertFalse(app.screenTexts().contains("Agree"));
		assertTrue("permissions asked", app.allowPermissions());
		assertTrue(app.waitFor("Agree", 3000));
		app.tap("[agreeButton]");
		assertTrue(app.activity.getSharedPreferences("com.norrizo.client.TERMS", Context.MODE_PRIVATE).getBoolean("com.norrizo.client.AGREE", false));
		assertTrue(app.waitFor("Demo", 10000));
		return app;
	}

	@Test
	public void startAsksPermissionsShowsTermsSearchesAndOffersDemo() {
		startToNotFound();
	}

	@Test
	public void demoModeShowsTheDemoHomeAndOperatesItsUnits() {
		AppDriver app = startToNotFound();
		app.tap("[demoModeButton]");
		assertTrue(app.waitFor("Living Room", 5000));
		assertTrue(app.activity instanceof MainActivity);
		assertEquals(CuConnectionManager.ConnectionType.Demo, Globals.connectionManager.getConnectionType());
		List<String> texts = app.screenTexts();
		for (String name : new String[] {"Demo Home", "Ceiling", "Lamp dimmer", "TV socket", "Bedroom", "Shutter", "Boiler"})
			assertTrue(name + " in " + texts, texts.contains(name));

		UnitItem ceiling = null;
		for (UnitItem unit : Globals.cuData.getAllItems()) if ("Ceiling".equals(unit.name)) ceiling = unit;
		int before = ceiling.value;
		UnitItem tapped = ceiling;
		app.tap("Ceiling");
		app.until(() -> before != tapped.value, 5000);
		assertTrue("switched at the CU: " + before + " -> " + ceiling.value, before != ceiling.value);
	}
}
