package com.norrizo.client.cuInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.norrizo.client.AppDriver;
import com.norrizo.client.CuHome;
import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.NorriZoApp;
import com.norrizo.data.UnitItem;
import com.norrizo.data.users.Role;
import com.norrizo.stub.CuStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find, register, reconnect, refresh and operate through the app's own network code, against the CU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CuConnectionTest {

	CuHome home;

	@After
	public void stop() {
		if (home != null) home.stop();
	}

	private static AppDriver startToRegistration() {
		AppDriver app = new AppDriver().launch(null);
		app.allowPermissions();
		assertTrue(app.waitFor("Agree", 3000));
		app.tap("[agreeButton]");
		assertTrue("the CU found by broadcast", app.waitFor("Sign in", 10000));
		return app;
	}

	@Test
	public void registersWithTheRegistrationKeyAndReachesTheHomeScreen() throws Exception {
		home = new CuHome(CuHome.USERS);
		AppDriver app = startToRegistration();
		assertTrue(app.screenTexts().contains("Demo Home"));
		app.type("[emailEditText]", "guest@home.example");
		app.type("[passwordEditText]", "000000");
		app.tap("[loginButton]");
		assertTrue(app.waitFor("Wrong registration code", 10000));

		app.type("[passwordEditText]", "654321");
		app.tap("[loginButton]");
		assertTrue(app.waitFor("Living Room", 20000));
		assertTrue(app.activity instanceof MainActivity);
		assertEquals("guest@home.example", Globals.currentUser.email);
		assertTrue("only the zones the guest may see", !app.screenTexts().contains("Two Way Zone"));
	}

	@Test
	public void theFirstUserOfAnEmptyCuBecomesAdminAndStartsTheNewHome() throws Exception {
		home = new CuHome(null);
		AppDriver app = startToRegistration();
		app.type("[emailEditText]", "admin@home.example");
		app.type("[adminNameEditText]", "Admin");
		app.tap("[loginButton]");
		assertTrue(app.waitFor("Start", 20000));
		assertEquals(Role.Administrator, Globals.currentUser.role);
	}

	@Test
	public void reconnectsToTheSavedPlaceAndOperatesUnits() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		AppDriver app = home.start();
		assertEquals("Dana", Globals.currentUser.name);

		UnitItem ceiling = Globals.cuData.getUnitItem(1, 1);
		assertEquals(100, ceiling.value);
		app.tap("Ceiling");
		app.until(() -> home.cu.handle("GETA", 1).contains("\"name\":\"Ceiling\",\"unitId\":1,\"type\":1,\"value\":0"), 5000);
		assertTrue(home.cu.handle("GETA", 1).contains("\"name\":\"Ceiling\",\"unitId\":1,\"type\":1,\"value\":0"));

		home.cu.handle("UNOP{\"unitId\":1,\"type\":1,\"newState\":100}", 1); // switched at the wall
		app.until(() -> Globals.cuData.getUnitItem(1, 1).value == 100, 10000); // the home screen refreshes
		assertEquals(100, Globals.cuData.getUnitItem(1, 1).value);
	}

	@Test
	public void offersToPickACuWhenSeveralAnswer() throws Exception {
		home = new CuHome(CuHome.USERS);
		home.cu.stop();
		home.cu.udpBind = "127.255.255.255"; // both hear the broadcast of 127.0.0.0/8
		home.cu.start();
		CuStandIn second = new CuStandIn(null, null, "{\"name\":\"Cottage\",\"mac\":\"00-11-22-33-44-66\"}");
		second.bind = "127.0.0.2";
		second.udpBind = "127.255.255.255";
		second.start();
		try {
			AppDriver app = new AppDriver();
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.ipAddress = 0x0100007F;
			dhcp.netmask = 0x000000FF; // 255.0.0.0
			shadowOf((WifiManager) NorriZoApp.app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
			app.launch(null).allowPermissions();
			app.waitFor("Agree", 3000);
			app.tap("[agreeButton]");
			assertTrue(app.waitFor("Cottage", 10000));
			assertTrue(app.waitFor("Demo Home", 10000)); // each answer joins the list as it comes
			app.tap("Cottage");
			assertTrue(app.waitFor("Sign in", 10000));
			assertEquals("127.0.0.2", Globals.currentCentralUnit.CUIP);
		} finally {
			second.stop();
		}
	}

	@Test
	public void showsTheCusRefusalAndDemotesTheUser() throws Exception {
		home = new CuHome(CuHome.USERS.replace("[{", "[{\"name\":\"Eve\",\"email\":\"eve@home.example\",\"role\":\"Administrator\","
				+ "\"devices\":[{\"id\":2,\"name\":\"Tablet\"}]},{")).registered();
		AppDriver app = home.start();
		home.cu.handle("UUSR{\"email\":\"dana@home.example\",\"role\":\"User\",\"permissions\":{\"1\":\"View\"}}", 2);
		app.tap("Ceiling");
		assertTrue(app.waitFor("You can't access the <<Demo Home>> as Administrator, please restart and try access as User.", 5000));
		assertEquals(Role.User, Globals.currentUser.role);
	}

	@Test
	public void tellsTheUserWhenTheConnectionIsLost() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		AppDriver app = home.start();
		home.cu.stop();
		assertTrue(app.waitFor("The connection to the central unit was lost.", 90000));
	}
}
