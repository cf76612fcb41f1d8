package com.norrizo.client.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrizo.client.AppDriver;
import com.norrizo.client.CuHome;
import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.R;
import com.norrizo.client.widgets.ComboBox;
import com.norrizo.client.widgets.PopupHelper;
import com.norrizo.client.wizards.addird.IRActionManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding units through the wizards, against the CU stand-in: switches, IR devices and their commands, cameras, Somfy motors. */
@RunWith(RobolectricTestRunner.class)
public class WizardsTest {

	CuHome home;
	AppDriver app;

	@After
	public void stop() {
		if (app != null) app.pauseAll();
		if (home != null) home.stop();
	}

	/** The demo home at the CU, this phone registered with it as Dana (admin); the CU clock's alert is no matter of these jobs. */
	static CuHome demoHome() throws Exception {
		NorriZoApp.app.isShownTimeZoneAlert = true;
		return new CuHome(CuHome.USERS).registered();
	}

	/** Opens the "+" popup of the home screen in edit mode and taps one of its buttons. */
	static void add(AppDriver app, int button) throws Exception {
		app.tap("Edit");
		app.tap("[homeEditAdd]");
		java.lang.reflect.Field field = PopupHelper.class.getDeclaredField("addSwitchPopupWindow");
		field.setAccessible(true);
		((PopupWindow) field.get(null)).getContentView().findViewById(button).performClick();
		app.waitFor(null, 500);
	}

	static void location(AppDriver app, int comboBox, String zone) {
		((ComboBox) app.activity.findViewById(comboBox)).setText(zone);
	}

	/** The wizard's name step (the unit's name and its zone, typed) and the icon at that position. */
	static void nameAndIcon(AppDriver app, String name, String zone, int icon) {
		app.type("[switchNameEditText]", name);
		location(app, R.id.switchLocation, zone);
		app.tap("[nextNewSwitchNameRelativeLayout]");
		pick(app, R.id.iconsGridView, icon);
	}

	/** Taps the row or cell at the position of a list or grid. */
	static void pick(AppDriver app, int list, int position) {
		AdapterView<?> view = app.activity.findViewById(list);
		app.until(() -> view.getChildAt(position - view.getFirstVisiblePosition()) != null, 1000); // once laid out
		View row = view.getChildAt(position - view.getFirstVisiblePosition());
		view.performItemClick(row, position, view.getItemIdAtPosition(position));
		app.waitFor(null, 500);
	}

	/** Waits for the current activity to finish. */
	static boolean finished(AppDriver app) {
		for (int i = 0; i < 50 && !app.activity.isFinishing(); i++) app.waitFor(null, 100);
		return app.activity.isFinishing();
	}

	/** Waits for the CU to hold the unit of that name with this part. */
	boolean atCu(AppDriver app, String name, String part) {
		for (int i = 0; i < 50 && !String.valueOf(unit(name)).contains(part); i++) app.waitFor(null, 100);
		return String.valueOf(unit(name)).contains(part);
	}

	/** Closes the wizard while the CU waits (for a key of the remote, or a unit to pair); the CU stops waiting. */
	void closeWhileTheCuWaits(String stillWaiting) {
		for (int i = 0; i < 50 && !home.cu.waiting; i++) app.waitFor(null, 100);
		assertTrue(home.cu.waiting);
		app.tap("[closeButton]");
		assertTrue(finished(app));
		for (int i = 0; i < 50 && home.cu.waiting; i++) app.waitFor(null, 100);
		assertFalse(stillWaiting, home.cu.waiting);
	}

	String unit(String name) {
		String all = home.cu.handle("GETA", 1);
		int at = all.indexOf("\"name\":\"" + name + "\"");
		return at < 0 ? null : all.substring(all.lastIndexOf('{', at), all.indexOf('}', at) + 1);
	}

	@Test
	public void addsASwitchThenTestsLocksAndDimsItsBacklight() throws Exception {
		home = demoHome();
		app = home.start();
		add(app, R.id.addSwitchButton);
		assertTrue(app.waitFor("Standard switch", 5000));
		app.tap("[needHelpButton]");
		assertTrue(app.screenTexts().contains("A switch that turns the light on and off."));
		app.tap("[backButton]");
		app.tap("Standard switch");
		nameAndIcon(app, "Hall", "Hallway", 1);
		assertTrue(app.waitFor("Tap to test", 5000));
		assertTrue(unit("Hall"), unit("Hall").matches(".*\"zoneName\":\"Hallway\".*\"unitId\":6,.*\"type\":1,.*"));
		app.tap("[switchTestButton]");
		assertTrue(unit("Hall"), atCu(app, "Hall", "\"value\":100"));
		app.tap("Unlocked");
		assertTrue(unit("Hall"), atCu(app, "Hall", "\"value\":181"));
		app.tap("[showPopupButton]");
		app.tap("[lowButton]");
		assertTrue(app.waitFor("Low", 3000));
		assertTrue(unit("Hall"), atCu(app, "Hall", "\"value\":161"));
		app.tap("[doneButton]");
		assertTrue(app.waitFor("Hall", 5000));
	}

	@Test
	public void aNewHomeGetsItsNameAndTimeZoneThenTheAddSwitchWizardOpens() throws Exception {
		home = new CuHome(null);
		app = new AppDriver().launch(null);
		app.allowPermissions();
		assertTrue(app.waitFor("Agree", 3000));
		app.tap("[agreeButton]");
		assertTrue(app.waitFor("Sign in", 10000));
		app.type("[emailEditText]", "admin@home.example");
		app.type("[adminNameEditText]", "Admin");
		app.tap("[loginButton]");
		assertTrue(app.waitFor("Start", 20000));
		app.tap("[startButton]"); // welcome
		app.type("[centralUnitNameEditText]", "Beach House");
		app.tap("[zoneNameTextView]");
		app.type("[timeFilterEditText]", "Tokyo");
		assertTrue(app.waitFor("Asia/Tokyo", 2000));
		app.tap("Asia/Tokyo");
		app.tap("[startButton]");
		assertTrue(app.waitFor("Standard switch", 10000));
		assertTrue(app.activity instanceof WizardBaseActivity);
		String all = home.cu.handle("GETA", 1);
		assertTrue(all, all.contains("\"name\":\"Beach House\"") && all.contains("\"timeZoneName\":\"Asia/Tokyo\""));
	}

	@Test
	public void addsADiscoveredCameraAndOneAtACustomAddress() throws Exception {
		home = demoHome();
		app = home.start();
		add(app, R.id.addCameraDeviceButton);
		assertTrue(app.waitFor("127.0.0.1:10080", 5000));
		app.tap("ip-camera");
		assertTrue(app.waitFor("ip-camera", 3000));
		app.type("[cameraNameEditText]", "Porch");
		location(app, R.id.cameraLocation, "Garden");
		app.tap("[nextButton]");
		app.type("[cameraUsernameEditText]", "admin");
		app.type("[cameraPasswordEditText]", "secret");
		app.tap("[saveButton]");
		assertTrue(app.waitFor("Garden", 15000));
		assertTrue(unit("Porch"), unit("Porch").matches(".*\"username\":\"admin\",\"password\":\"secret\",.*\"localIp\":\"127.0.0.1\",\"localPort\":10080.*\"type\":304.*"));

		add(app, R.id.addCameraDeviceButton);
		assertTrue(app.waitFor("127.0.0.1:10080", 5000));
		app.tap("[addCustomCameraButton]");
		app.type("[cameraNameEditText]", "Gate");
		location(app, R.id.cameraLocation, "Garden");
		app.type("[cameraExternalPortEditText]", "8081");
		app.tap("[nextButton]");
		assertTrue("no address", ((TextView) app.activity.findViewById(R.id.cameraExternalIpEditText)).getError() != null);
		app.type("[cameraExternalIpEditText]", "127.0.0.2");
		app.tap("[nextButton]");
		app.type("[cameraUsernameEditText]", "guard");
		app.tap("[saveButton]");
		assertTrue(app.screenTexts().toString(), app.waitFor("Gate", 15000));
		assertTrue(unit("Gate"), unit("Gate").matches(".*\"externalPort\":8081,\"externalIp\":\"127.0.0.2\".*"));
	}

	@Test
	public void addsAnIrDeviceOnAnIrSocketThenCancelsLearningLearnsRenamesTagsMovesAndDeletesCommands() throws Exception {
		home = demoHome();
		home.cu.handle("NEWU{\"zoneName\":\"Living Room\",\"name\":\"IR socket\",\"unitId\":7,\"type\":48,\"iconIndex\":7}", 1);
		app = home.start();
		add(app, R.id.addIRDeviceButton);
		app.type("[switchNameEditText]", "TV");
		location(app, R.id.switchLocation, "Living Room");
		app.tap("[nextButton]");
		pick(app, R.id.iconsGridView, 0);
		app.tap("IR socket");
		app.tap("[nextButton]");
		assertTrue(app.waitFor("IR device actions", 5000));
		String tv = "GFUL[{\"unitId\":301,\"type\":303}]";
		home.cu.pressWait = 30000; // no key of the remote is pressed: the user cancels the learning
		app.tap("[addIRActionButton]");
		closeWhileTheCuWaits("the CU still learns");
		assertTrue(home.cu.handle(tv, 1), home.cu.handle(tv, 1).contains("\"irCmds\":[]"));
		app.resumePrevious();
		home.cu.pressWait = 0;
		assertTrue(app.waitFor("New IR command", 5000));
		app.tap("[addIRActionButton]");
		assertTrue(app.waitFor("Regular icon", 5000));
		app.type("[commandNameEditText]", "Power");
		pick(app, R.id.iconsGridView, 1);
		app.tap("[nextButton]");
		assertTrue(finished(app));
		app.resumePrevious();
		assertTrue(app.waitFor("New IR command", 5000));
		app.tap("[addIRActionButton]");
		assertTrue(app.waitFor("Regular icon", 5000));
		app.type("[commandNameEditText]", "Mute");
		app.tap("Regular icon");
		app.type("[commandNameTagEditText]", "M");
		app.tap("[nextButton]");
		assertTrue(finished(app));
		app.resumePrevious();
		assertTrue(app.waitFor("New IR command", 5000));
		assertTrue(app.waitFor("M", 3000));
		assertTrue(home.cu.handle(tv, 1), home.cu.handle(tv, 1).contains("\"pdid\":7,"));
		assertTrue(home.cu.handle(tv, 1).contains("\"irCmds\":[{\"n\":\"\",\"iconIndex\":2,\"code\":1,\"name\":\"Power\"},{\"n\":\"M\",\"iconIndex\":-1,\"code\":2,\"name\":\"Mute\"}]"));

		app.tap("Power");
		app.type("[commandNameEditText]", "On");
		app.tap("[nextButton]");
		assertTrue(finished(app));
		app.resumePrevious();
		assertTrue(app.waitFor("On", 3000));
		assertTrue(home.cu.handle(tv, 1), home.cu.handle(tv, 1).contains("\"code\":1,\"name\":\"On\"}"));

		RecyclerView list = app.activity.findViewById(R.id.irActionsRecycleView);
		java.lang.reflect.Field field = IRActionManagerActivity.class.getDeclaredField("attachCallback");
		field.setAccessible(true);
		ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(app.activity);
		RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
		drag.onMove(list, first, list.findViewHolderForAdapterPosition(1));
		drag.clearView(list, first);
		for (int i = 0; i < 50 && !home.cu.handle(tv, 1).matches(".*\"name\":\"Mute\".*\"name\":\"On\".*"); i++) app.waitFor(null, 100);
		assertTrue(home.cu.handle(tv, 1), home.cu.handle(tv, 1).matches(".*\"name\":\"Mute\".*\"name\":\"On\".*"));

		app.tap("Mute");
		app.tap("[delete_action_Button]");
		assertTrue(finished(app));
		for (int i = 0; i < 50 && home.cu.handle(tv, 1).contains("Mute"); i++) app.waitFor(null, 100);
		assertFalse(home.cu.handle(tv, 1).contains("Mute"));
		app.resumePrevious(); // the list reloads from the CU on resume, and the delete is sent without waiting
		assertTrue(app.waitFor("On", 3000));
		for (int i = 0; i < 30 && app.screenTexts().contains("Mute"); i++) app.waitFor(null, 100);
		assertFalse(app.screenTexts().contains("Mute"));
	}

	@Test
	public void addsASomfyMotorAndPairsItWithItsButtons() throws Exception {
		home = demoHome();
		app = home.start();
		add(app, R.id.addSomfyDeviceButton);
		nameAndIcon(app, "Blind", "Bedroom", 0);
		assertTrue(app.waitFor("Program", 5000));
		assertTrue(unit("Blind"), unit("Blind").matches(".*\"zoneName\":\"Bedroom\".*\"type\":51,.*"));
		app.tap("[somfyProgramButton]");
		assertTrue(unit("Blind"), atCu(app, "Blind", "\"value\":4104"));
		app.tap("[somfyUpButton]");
		assertTrue(unit("Blind"), atCu(app, "Blind", "\"value\":2"));
		app.tap("[somfyConfigEditButton]");
		assertTrue(app.waitFor("Done", 3000));
		app.tap("[doneButton]");
		assertTrue(app.waitFor("Blind", 5000));
		assertTrue(app.activity instanceof MainActivity);
	}

	@Test
	public void aWeakSignalIsToldAndPairingStopsOrGoesOn() throws Exception {
		home = demoHome();
		home.cu.attachRssi = 90;
		app = home.start();
		add(app, R.id.addSwitchButton);
		assertTrue(app.waitFor("Continue", 5000));
		assertTrue(app.screenTexts().contains("90"));
		app.tap("Cancel");
		assertTrue(finished(app));
		app.resumePrevious();

		add(app, R.id.addSwitchButton);
		assertTrue(app.waitFor("Continue", 5000));
		app.tap("Continue");
		assertTrue(app.waitFor("90 - Poor signal", 3000));
		app.tap("[closeButton]");
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void aThermostatIsSetUpThenAnotherUnitIsAdded() throws Exception {
		home = demoHome();
		home.cu.attachType = 39;
		app = home.start();
		add(app, R.id.addSwitchButton);
		assertTrue(app.waitFor("Thermostat", 5000));
		app.tap("Thermostat");
		nameAndIcon(app, "Heating", "Kitchen", 0);
		assertTrue(app.waitFor("[enable_heat_switch]", 5000));
		app.recreate(); // the phone is turned: the settings come back as they were
		app.tap("[nextButton]");
		assertTrue("no mode enabled", app.screenTexts().contains("[enable_heat_switch]"));
		app.tap("[enable_heat_switch]");
		app.tap("[nextButton]");
		app.tap("[incrTemp]");
		app.tap("[close]");
		assertTrue(app.waitFor("Done", 3000));
		assertTrue(unit("Heating"), unit("Heating").matches(".*\"type\":39,\"value\":[1-9].*"));
		home.cu.attachType = 1;
		app.tap("[addButton]");
		assertTrue(app.waitFor("Standard switch", 5000));
	}

	@Test
	public void aTimedSwitchGetsItsDefaultPeriodThenADimmerIsSetFromItsDialogAndReloadsWhenTheCommandFails() throws Exception {
		home = demoHome();
		home.cu.attachVersion = 258; // the timed types need an end unit of version 258 or more
		app = home.start();
		add(app, R.id.addSwitchButton);
		app.tap("Timed switch"); // below the screen's first rows: the tap scrolls to it
		nameAndIcon(app, "Extractor", "Hallway", 0); // a zone the wizard creates
		assertTrue(app.waitFor("Set default", 5000));
		View keys = app.activity.findViewById(R.id.timer_keyboard);
		for (int i = 0; i < 50 && keys.getAlpha() < 1; i++) app.waitFor(null, 100); // enabled once the CU gave the period
		for (String key : new String[] { "1", "3", "0" }) app.tap(key);
		assertTrue(app.waitFor("00:01:30", 3000));
		app.tap("[set_default_timed_button]");
		assertTrue(app.waitFor("Tap to test", 5000));
		assertTrue(unit("Extractor"), unit("Extractor").contains("\"type\":25,") && atCu(app, "Extractor", "\"defaultPeriod\":90")
				&& unit("Extractor").contains("\"zoneName\":\"Hallway\""));

		app.tap("[addButton]");
		assertTrue(app.waitFor("Dimmer switch", 5000));
		app.tap("Dimmer switch");
		nameAndIcon(app, "Lamp", "Kitchen", 0);
		assertTrue(app.waitFor("Tap to test", 5000));
		app.pauseBehind(); // the home screen behind no longer hears the dialog
		app.tap("[switchTestButton]");
		app.tap("[maxButton]");
		assertTrue(unit("Lamp"), atCu(app, "Lamp", "\"value\":100"));
		app.waitFor(null, 1000);
		// the unit leaves the CU: the next command fails, and the completion screen reloads the home
		int id = NorriZoApp.app.switchForAction.unitId, type = NorriZoApp.app.switchForAction.type;
		home.cu.handle("DELU{\"unitId\":" + id + ",\"type\":" + type + "}", 1);
		app.tap("[switchTestButton]");
		app.tap("[minButton]");
		for (int i = 0; i < 50 && Globals.cuData.getUnitItem(id, type) != null; i++) app.waitFor(null, 100);
		assertTrue("reloaded after the failed command", Globals.cuData.getUnitItem(id, type) == null);
	}

	@Test
	public void pressingTheSwitchIsTriedThreeTimesAndCancelStopsThePairingAtTheCu() throws Exception {
		home = demoHome();
		home.cu.attachFails = 3;
		app = home.start();
		add(app, R.id.addSwitchButton);
		assertTrue("no unit answered three tries", finished(app));
		assertEquals(0, home.cu.attachFails);
		app.resumePrevious();

		home.cu.pressWait = 30000;
		add(app, R.id.addSwitchButton);
		closeWhileTheCuWaits("the CU still waits for a unit to pair");
		app.resumePrevious();

		home.cu.pressWait = 0;
		home.cu.attachFails = 2;
		add(app, R.id.addSwitchButton);
		assertTrue("the third try pairs", app.waitFor("Standard switch", 5000));
		assertEquals("no unit left paired before", 6, NorriZoApp.app.switchForAction.unitId);
	}
}
