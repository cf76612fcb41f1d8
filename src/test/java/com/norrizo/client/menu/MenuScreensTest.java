package com.norrizo.client.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrizo.client.AppDriver;
import com.norrizo.client.CuHome;
import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.R;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.splash.SplashWelcomeActivity;
import com.norrizo.data.RemoteConnectionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

/** The side menu's screens (users, status, settings, places, about) through the app's start at the CU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	CuHome home;
	AppDriver app;

	/**
	 * The static state of a new process: a fresh local broadcast manager (activities that earlier tests left resumed keep
	 * their receivers in the old one) and the connection type's first value (an earlier demo leaves Demo).
	 */
	@After
	public void stop() throws Exception {
		Globals.DEBUG_TECH = false;
		if (home != null) home.stop();
	}

	/** The demo home at the CU stand-in, its clock and zone set to the phone's, reached as admin Dana. */
	private AppDriver start(String users) throws Exception {
		home = new CuHome(users).registered();
		TimeZone tz = TimeZone.getDefault();
		home.cu.handle("SETT{\"time\":" + System.currentTimeMillis() + ",\"timeZone\":" + tz.getOffset(System.currentTimeMillis()) / 60000
				+ ",\"timeZoneName\":\"" + tz.getID() + "\"}", 1);
		return app = home.start();
	}

	/** Opens the side menu and taps its entry (the drawer's slide is not drawn here, so the row is tapped in its list). */
	private static void menu(AppDriver app, String title) {
		app.tap("[side_menu_button]");
		ListView list = app.activity.findViewById(R.id.menuListView);
		for (int i = 0; i < list.getCount(); i++)
			if (title.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
		app.waitFor(null, 300);
	}

	/** Picks a zone's permission in the zone permissions dialog. */
	private static void permission(String zone, int permission) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.zonesListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (zone.contentEquals(((TextView) row.findViewById(R.id.zoneName)).getText()))
				((Spinner) row.findViewById(R.id.permissionsOption)).setSelection(permission);
		}
	}

	private static void collectLists(View view, List<ListView> lists) {
		if (view instanceof ListView && view.getId() != R.id.menuListView) lists.add((ListView) view);
		else if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectLists(((android.view.ViewGroup) view).getChildAt(i), lists);
	}

	private String user(String email) {
		for (String u : home.cu.handle("GUSL", 1).split("\\},\\{\"name\""))
			if (u.contains("\"email\":\"" + email + "\"")) return u;
		return null;
	}

	@Test
	public void adminAddsEditsAndDeletesUsersAndTheirPhones() throws Exception {
		AppDriver app = start(CuHome.USERS.replace("\"devices\":[],\"permissions\"", "\"devices\":[{\"id\":7,\"name\":\"Tablet\"}],\"permissions\""));
		menu(app, "Users");
		assertTrue(app.screenTexts().containsAll(java.util.Arrays.asList("Dana", "Administrator", "Guest", "User")));

		app.tap("[addUserButton]");
		View next = app.activity.findViewById(R.id.nextNewUserNameRelativeLayout);
		app.type("[nameEditText]", "Kim");
		app.type("[emailEditText]", "guest@home.example");
		app.settle();
		assertFalse("an e-mail already in use", next.isEnabled());
		app.type("[emailEditText]", "kim@home");
		app.settle();
		assertFalse("no valid e-mail", next.isEnabled());
		app.type("[emailEditText]", "kim@home.example");
		app.settle();
		assertTrue(next.isEnabled());
		next.performClick();
		app.settle();
		assertTrue("a new user is a User unless changed", app.screenTexts().contains("User"));
		app.tap("[numberPickerPlus]");
		app.tap("[permissionsButton]");
		permission("Bedroom", 4);
		app.tap("[savePermissions]");
		app.tap("[saveButton]");
		assertTrue(app.waitFor("kim@home.example", 5000));
		String kim = user("kim@home.example");
		assertTrue(kim, kim.contains("\"role\":\"User\",\"devicesPerKey\":2,\"permissions\":{\"1\":\"Operate\",\"2\":\"Full\",\"3\":\"Operate\"}"));
		String key = kim.replaceAll(".*\"key\":\"(\\d+)\".*", "$1");
		assertTrue(app.screenTexts().contains(key));
		assertNotNull(((ImageView) app.activity.findViewById(R.id.registrationCodeQR)).getDrawable());
		app.activity.findViewById(R.id.sendCodeButton).performClick();
		Intent mail = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("kim@home.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getExtras().get(Intent.EXTRA_TEXT).toString().contains(key));
		app.tap("[doneButton]");

		menu(app, "Users");
		app.tap("Kim");
		app.tap("[editUserInfoButton]");
		app.type("[userNameEditText]", "Kimberly");
		app.tap("[permissionsButton]");
		permission("Living Room", 1);
		app.tap("[savePermissions]");
		app.tap("[saveButton]");
		assertTrue(app.waitFor("EDIT", 10000));
		assertTrue(user("kim@home.example"), user("kim@home.example").contains("\"Kimberly\",\"email\":\"kim@home.example\",\"role\":\"User\",\"devicesPerKey\":2,\"permissions\":{\"1\":\"View\""));
		app.tap("[editUserInfoButton]");
		app.tap("User");
		app.tap("[saveButton]");
		assertTrue(app.waitFor("EDIT", 10000));
		assertTrue(user("kim@home.example").contains("\"role\":\"Administrator\""));

		app.tap("[editDeviceListButton]");
		app.tap("[addDeviceButton]");
		assertTrue(app.waitFor("Send", 5000));
		String newKey = user("kim@home.example").replaceAll(".*\"key\":\"(\\d+)\".*", "$1");
		assertTrue(app.screenTexts().contains(newKey));
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.registrationCodeQR)).getDrawable());
		app.tap("Done");

		app.pauseBehind();
		app.tap("[editUserInfoButton]");
		app.tap("[deleteUserButton]");
		app.type("[pincodeHidenEditText]", "1234");
		app.until(() -> user("kim@home.example") == null, 5000);
		assertEquals(null, user("kim@home.example"));
	}

	@Test
	public void theLastAdminIsNotDeletedAndARefusedSaveKeepsWhatTheCuHas() throws Exception {
		AppDriver app = start(CuHome.USERS);
		menu(app, "Users");
		app.tap("Dana");
		app.tap("[editUserInfoButton]");
		app.tap("[deleteUserButton]");
		assertTrue(app.waitFor("The last administrator cannot be removed.", 2000));
		assertFalse("no PIN asked", app.screenTexts().contains("[pincodeHidenEditText]"));
		app.tap("OK");

		app.type("[userNameEditText]", "Danielle");
		home.stop(); // the CU does not take the change
		app.tap("[saveButton]");
		app.until(() -> "Dana".equals(NorriZoApp.app.userForActions.name), 10000);
		app.tap("[editUserInfoButton]"); // cancel
		assertTrue(app.screenTexts().toString(), app.screenTexts().contains("Dana"));
	}

	@Test
	public void aPhoneIsDeletedBehindThePinAndARefusedNewPhoneLeavesNoWaiting() throws Exception {
		AppDriver app = start(CuHome.USERS.replace("\"role\":\"User\",\"key\":\"654321\",\"devicesPerKey\":1,\"devices\":[]",
				"\"role\":\"Administrator\",\"key\":\"654321\",\"devicesPerKey\":1,\"devices\":[{\"id\":7,\"name\":\"Tablet\"}]"));
		menu(app, "Users");
		app.tap("Guest");
		app.pauseBehind();
		app.tap("[editDeviceListButton]");
		home.cu.handle("UUSR{\"email\":\"dana@home.example\",\"role\":\"User\"}", 7); // Dana is no longer an administrator
		app.tap("[addDeviceButton]");
		app.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertFalse("the progress ends", ShadowDialog.getLatestDialog().isShowing());
		home.cu.handle("UUSR{\"email\":\"dana@home.example\",\"role\":\"Administrator\"}", 7);
		assertTrue("no new key", user("guest@home.example").contains("\"key\":\"654321\""));

		app.tap("[deleteButton]");
		app.type("[pincodeHidenEditText]", "1234");
		app.until(() -> user("guest@home.example").contains("\"devices\":[]"), 5000);
		assertTrue(user("guest@home.example"), user("guest@home.example").contains("\"devices\":[]"));
	}

	@Test
	public void aUserSeesOnlyThemself() throws Exception {
		AppDriver app = start(CuHome.USERS.replace(",\"certificate\":\"%CERT%\"", "").replace("\"devices\":[],\"permissions\"",
				"\"devices\":[{\"id\":7,\"name\":\"Tablet\",\"certificate\":\"%CERT%\"}],\"permissions\""));
		menu(app, "Users");
		List<String> texts = app.screenTexts();
		assertTrue(texts.toString(), texts.contains("guest@home.example") && !texts.contains("Dana"));
		assertFalse(texts.contains("EDIT") || texts.contains("Edit"));
	}

	@Test
	public void settingsRenameTheCuSetItsZonePinHolidayBackUpRestoreRefuseAnEmptyPortAndFormat() throws Exception {
		AppDriver app = start(CuHome.USERS);
		menu(app, "Settings");
		assertTrue(app.waitFor("Demo Home", 3000));
		app.tap("[editNameButton]");
		app.type("[centralUnitNameEditText]", "Beach House");
		app.tap("[updateCUButton]");
		app.until(() -> "The name was updated".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("The name was updated", ShadowToast.getTextOfLatestToast());
		assertTrue(home.cu.handle("GETA", 1).startsWith("{\"name\":\"Beach House\""));

		app.tap("[editTimeZoneButton]");
		app.tap("[selectTimeZoneLayout]");
		app.type("[timeFilterEditText]", "Tokyo");
		assertTrue(app.waitFor("Asia/Tokyo", 2000));
		app.tap("Asia/Tokyo");
		app.tap("[saveTimeZoneButton]");
		app.until(() -> "The time was updated".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("The time was updated", ShadowToast.getTextOfLatestToast());
		assertTrue(home.cu.handle("GETA", 1).contains("\"timeZone\":540,\"timeZoneName\":\"Asia/Tokyo\""));

		app.tap("[editPinCodeButton]");
		app.type("[pincodeHidenEditText]", "4321");
		app.tap("[savePinCodeButton]");
		assertTrue(app.waitFor("PIN Code [4321]", 3000));
		app.tap("[holiday_mode_switch]");
		app.until(() -> home.cu.handle("GETA", 1).contains("\"pin\":\"4321\",\"holiday\":true"), 5000);
		assertTrue(home.cu.handle("GETA", 1).contains("\"pin\":\"4321\",\"holiday\":true"));

		app.tap("[backUpCUButton]");
		app.until(() -> "Done".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		String backup = home.cu.handle("BKLS", 1).replaceAll(".*\"user\":\\[\"([^\"]+)\".*", "$1");
		home.cu.handle("SETNRenamed", 1);
		int toasts = ShadowToast.shownToastCount();
		app.tap("[restoreCUButton]");
		assertTrue(app.waitFor("User", 5000));
		app.tap("User");
		app.tap(backup);
		app.type("[pincodeHidenEditText]", "4321");
		app.until(() -> ShadowToast.shownToastCount() > toasts, 5000);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		assertTrue(home.cu.handle("GETA", 1).startsWith("{\"name\":\"Beach House\""));

		app.tap("[editRemoteControlButton]");
		((Spinner) app.activity.findViewById(R.id.enableAccessSpinner)).setSelection(RemoteConnectionType.DynamicIp.ordinal());
		app.settle();
		app.type("[placePortEditText]", "");
		app.tap("[saveRemoteAccessAdvancedButton]");
		assertEquals("a dynamic address needs its port", "Wrong Port!", ((EditText) app.activity.findViewById(R.id.placePortEditText)).getError().toString());
		assertTrue(home.cu.handle("GETA", 1).contains("\"rct\":\"Disabled\""));
		app.tap("[editRemoteControlButton]");

		app.tap("[resetCUButton]");
		app.type("[pincodeHidenEditText]", "4321");
		assertTrue("the app starts again and finds the empty CU", app.waitFor("[adminNameEditText]", 20000));
		assertTrue(app.activity instanceof SplashWelcomeActivity);
		assertTrue(home.cu.handle("FIND", null).contains("\"NoUsers\":true"));
	}

	@Test
	public void placesSwitchToAnotherSavedHomeAndBack() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		CentralUnitLocal cottage = new CentralUnitLocal();
		cottage.CUIP = "127.0.0.2"; // no CU answers there
		cottage.name = "Cottage";
		cottage.mac = "00-11-22-33-44-66";
		NorriZoApp.app.addOrUpdatePlace(cottage);
		NorriZoApp.app.setCurrentPlace(NorriZoApp.app.getKnownPlace(0));
		app = home.start();
		menu(app, "Places");
		assertTrue(app.screenTexts().containsAll(java.util.Arrays.asList("Demo Home", "00-11-22-33-44-55", "1.3.7O(1)", "Cottage", "127.0.0.2")));
		app.tap("Cottage");
		assertTrue("the app starts again at the other home", app.until(() -> app.activity instanceof SplashWelcomeActivity && app.screenTexts().contains("Places"), 15000));
		assertEquals("Cottage", NorriZoApp.app.getLastKnownCU().name);

		app.tap("[placesButton]");
		app.tap("Demo Home");
		assertTrue(app.waitFor("Living Room", 15000));
		assertEquals("Demo Home", NorriZoApp.app.getLastKnownCU().name);
	}

	@Test
	public void theHomeScreenSyncsADriftingClockAndShowsStatusAboutAndLostAdminRights() throws Exception {
		home = new CuHome(CuHome.USERS.replace("\"role\":\"User\",\"key\":\"654321\",\"devicesPerKey\":1,\"devices\":[]",
				"\"role\":\"Administrator\",\"key\":\"654321\",\"devicesPerKey\":1,\"devices\":[{\"id\":7,\"name\":\"Tablet\"}]")).registered();
		home.cu.handle("SETT{\"time\":" + (System.currentTimeMillis() - 3600000) + ",\"timeZone\":540,\"timeZoneName\":\"Asia/Tokyo\"}", 1);
		home.cu.handle("UNOP{\"unitId\":3,\"type\":16,\"newState\":255}", 1); // the shutter reports a fault
		app = home.start();
		assertTrue(app.waitFor("The time of the central unit differs from the phone time.", 5000));
		app.tap("Settings");
		app.type("[pincodeHidenEditText]", "1234");
		app.until(() -> "The time was updated".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("The time was updated", ShadowToast.getTextOfLatestToast());
		assertTrue(home.cu.handle("GETA", 1).contains("\"timeZoneName\":\"" + TimeZone.getDefault().getID() + "\""));

		menu(app, "Status");
		assertTrue(app.waitFor("Faults", 3000));
		assertTrue(app.screenTexts().containsAll(java.util.Arrays.asList("Shutter", "Bedroom", "0.00A", "140")));
		List<ListView> lists = new java.util.ArrayList<>();
		collectLists(app.activity.getWindow().getDecorView(), lists);
		assertEquals(2, lists.size());
		assertEquals("only the shutter is faulty", 1, lists.get(1).getCount());
		menu(app, "About");
		assertTrue(app.waitFor("1.3", 3000));
		assertTrue(app.screenTexts().containsAll(java.util.Arrays.asList("1.3.7 (2)", "1.3.7O(1)")));

		menu(app, "Home");
		home.cu.handle("UUSR{\"email\":\"dana@home.example\",\"role\":\"User\"}", 7);
		assertTrue(app.waitFor("You can't access the <<Demo Home>> as Administrator, please restart and try access as User.", 8000));
	}

	@Test
	public void placesDeletesASavedHomeAndAddsItBackByAScan() throws Exception {
		AppDriver app = start(CuHome.USERS);
		menu(app, "Places");
		app.tap("[buttonEdit]");
		app.tap("Demo Home");
		app.tap("OK");
		assertFalse(NorriZoApp.app.isHaveKnownCU());
		assertFalse(app.screenTexts().contains("Demo Home"));

		app.tap("[addPlaceButton]");
		assertTrue(app.screenTexts().toString(), app.waitFor("00-11-22-33-44-55", 15000)); // after the search of the connection, in turn
		app.tap("Demo Home");
		assertTrue("the app starts again at the added home", app.waitFor("Living Room", 15000));
		assertEquals("Demo Home", NorriZoApp.app.getLastKnownCU().name);
		assertEquals(AppDriver.LOOPBACK, NorriZoApp.app.getLastKnownCU().CUIP);
	}

	@Test
	public void theSavedPlacesBackupOnExternalStorageIsRestoredAtStart() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		CentralUnitLocal saved = NorriZoApp.app.getKnownPlace(0), cottage = new CentralUnitLocal();
		cottage.CUIP = "127.0.0.2";
		cottage.name = "Cottage";
		cottage.mac = "00-11-22-33-44-66";
		File backup = new File(Environment.getExternalStorageDirectory(), "NorriZo/places.backup");
		backup.getParentFile().mkdirs();
		Files.write(backup.toPath(), (saved.Serialize() + "\n" + cottage.Serialize() + "\n").getBytes(StandardCharsets.UTF_8));
		NorriZoApp.app.deleteFromKnownList(saved); // the phone keeps its registration, the places list is lost
		assertFalse(NorriZoApp.app.isHaveKnownCU());

		app = home.start(); // reconnects to the first place of the backup
		menu(app, "Places");
		assertTrue(app.screenTexts().containsAll(java.util.Arrays.asList("Demo Home", "Cottage", "127.0.0.2")));
	}

	@Test
	public void theTechnicianScreenSendsATerminalCommand() throws Exception {
		Globals.DEBUG_TECH = true; // the technician flavour
		AppDriver app = start(CuHome.USERS);
		menu(app, "Technician");
		app.type("[terminalCommandEditText]", "SETNWorkshop");
		app.tap("[sendCommandButton]");
		assertTrue(app.waitFor("{\"status\":\"OK\"}", 5000));
		assertTrue(home.cu.handle("GETA", 1).startsWith("{\"name\":\"Workshop\""));
	}
}
