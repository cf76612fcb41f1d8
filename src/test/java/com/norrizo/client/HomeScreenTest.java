package com.norrizo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.SeekBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.marcinmoskala.arcseekbar.ArcSeekBar;
import com.norrizo.client.dialogs.BoilerSeekBarConverter;
import com.norrizo.client.editItem.EditItemActivity;
import com.norrizo.client.editItem.details.EditItemDetailsActivity;
import com.norrizo.client.editItem.timers.EditTimerActivity;
import com.norrizo.client.editItem.timers.EditTimerWithValueActivity;
import com.norrizo.client.somfy.Somfy;
import com.norrizo.client.widgets.ComboBox;
import com.norrizo.client.widgets.ZoneView;
import com.norrizo.client.wizards.WizardBaseActivity;
import com.norrizo.data.EndUnitValue;
import com.norrizo.data.NorriZoZone;
import com.norrizo.data.UnitItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs through the app's own screens, against the CU stand-in: see, operate, arrange, edit an item. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/** Units the demo home lacks, added to a zone "Hall" before the app starts. */
	static final String[] HALL = {
			"NEWU{\"zoneName\":\"Hall\",\"name\":\"Movie\",\"type\":300,\"iconIndex\":12,\"value\":0,\"controlledItems\":[{\"unitId\":5,\"type\":20,\"operation\":100}]}",
			"NEWU{\"zoneName\":\"Hall\",\"name\":\"Blinds\",\"unitId\":6,\"type\":52,\"iconIndex\":20,\"value\":50}",
			"NEWU{\"zoneName\":\"Hall\",\"name\":\"Awning\",\"type\":51,\"iconIndex\":20,\"value\":4}",
			"NEWU{\"zoneName\":\"Hall\",\"name\":\"Climate\",\"unitId\":8,\"type\":39,\"iconIndex\":1,\"value\":" + (0x80 | 8 | (0x0E << 8) | (88 << 24)) + "}",
			"NEWU{\"zoneName\":\"Hall\",\"name\":\"Fan\",\"unitId\":9,\"type\":25,\"iconIndex\":1,\"value\":0}",
			"NEWU{\"zoneName\":\"Hall\",\"name\":\"TV\",\"type\":303,\"pdid\":5,\"iconIndex\":1,\"value\":0,\"irCmds\":[{\"code\":1,\"name\":\"Power\",\"n\":\"P\",\"iconIndex\":1}]}" };

	CuHome home;
	String users = CuHome.USERS;

	@After
	public void stop() {
		if (home != null) home.stop();
	}

	/** Dana's app at the home screen; the commands run at the CU first (as Dana), its clock is the phone's. */
	AppDriver start(String... commands) throws Exception {
		home = new CuHome(users).registered();
		TimeZone tz = TimeZone.getDefault();
		home.cu.handle("SETT{\"time\":" + System.currentTimeMillis() + ",\"timeZone\":" + tz.getOffset(System.currentTimeMillis()) / 60000
				+ ",\"timeZoneName\":\"" + tz.getID() + "\"}", 1);
		for (String c : commands) assertTrue(c, home.cu.handle(c, 1).contains("OK"));
		AppDriver app = new AppDriver().launch(null); // as home.start(), with more time for a loaded machine
		app.allowPermissions();
		if (!app.waitFor("Bedroom", 10000)) { // the reconnection now and then stays on the splash screen: start again
			app = new AppDriver().launch(null);
			app.allowPermissions();
			app.waitFor("Bedroom", 10000);
		}
		assertTrue("no home screen: " + app.screenTexts(), app.activity instanceof MainActivity && app.screenTexts().contains("Bedroom"));
		return app;
	}

	String geta() {
		return home.cu.handle("GETA", 1);
	}

	/** The value the CU holds for the unit of this name, once it is the expected one or the time is up. */
	int cuValue(String name, int expected) {
		long end = System.currentTimeMillis() + 10000;
		int value;
		while ((value = cuValue(name)) != expected && System.currentTimeMillis() < end) {
			try {Thread.sleep(100);} catch (InterruptedException e) {break;}
		}
		return value;
	}

	int cuValue(String name) {
		return cuUnit(name).get("value").getAsInt();
	}

	JsonObject cuUnit(String name) {
		for (JsonElement z : JsonParser.parseString(geta()).getAsJsonObject().getAsJsonObject("place").getAsJsonArray("zones"))
			for (JsonElement u : z.getAsJsonObject().getAsJsonArray("items"))
				if (u.getAsJsonObject().get("name").getAsString().equals(name)) return u.getAsJsonObject();
		throw new AssertionError("no unit " + name);
	}

	/** The value the home screen holds for the unit of this name, once the CU holds the expected one. */
	int appValue(AppDriver app, String name, int expected) {
		long end = System.currentTimeMillis() + 15000;
		int value;
		do {
			app.waitFor(null, 200);
			value = unit(name).value;
		} while (value != expected && System.currentTimeMillis() < end);
		return value;
	}

	static UnitItem unit(String name) {
		for (NorriZoZone zone : Globals.cuData.place.zones)
			for (UnitItem u : zone.items)
				if (u.name.equals(name)) return u;
		throw new AssertionError("no unit " + name);
	}

	static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void seesTheZonesSwitchesRunsAScenarioAndCollapsesAZoneKeptPerCu() throws Exception {
		AppDriver app = start(HALL[0]);
		List<String> screen = app.screenTexts();
		assertTrue(screen.containsAll(Arrays.asList("Living Room", "Ceiling", "Lamp dimmer", "Bedroom", "Shutter", "Hall", "Movie")));
		assertFalse("the two-way pseudo zone is hidden", screen.contains("Two Way Zone"));
		assertFalse("no holiday banner", screen.contains("Turn off"));

		app.tap("Ceiling");
		assertEquals(0, appValue(app, "Ceiling", 0));
		assertEquals(0, cuValue("Ceiling", 0));
		app.tap("Movie");
		app.waitFor(null, 1000);
		assertEquals("the scenario switched the TV socket on", 100, cuValue("TV socket", 100));
		assertEquals(100, appValue(app, "TV socket", 100));

		app.tap("[zoneDropIcon]"); // the Living Room's
		assertTrue(NorriZoApp.app.getSharedPreferences("00-11-22-33-44-55ZoneView1", 0).getBoolean("zone.isClosed", false));
		app.waitFor(null, 4000); // refreshes reload the home
		assertFalse("collapsed, also after a refresh", app.screenTexts().contains("Ceiling"));
		app.tap("[zoneDropIcon]");
		assertTrue(app.screenTexts().contains("Ceiling"));
	}

	@Test
	public void turnsHolidayModeOffFromTheBanner() throws Exception {
		AppDriver app = start("SHDS{\"holiday\":true}");
		app.tap("[turn_off_holiday_button]");
		app.until(() -> !app.screenTexts().contains("Turn off") && geta().contains("\"holiday\":false"), 5000);
		assertFalse(app.screenTexts().contains("Turn off"));
		assertTrue(geta().contains("\"holiday\":false"));
	}

	@Test
	public void setsDimmerBoilerTimerAndShutterFromTheirDialogs() throws Exception {
		AppDriver app = start();
		app.tap("Lamp dimmer");
		assertTrue(app.screenTexts().contains("40%"));
		app.tap("[maxButton]");
		assertEquals(100, appValue(app, "Lamp dimmer", 100));
		assertEquals(100, cuValue("Lamp dimmer", 100));

		app.tap("Boiler");
		assertTrue(app.waitFor("Max", 3000)); // after the live status
		SeekBar bar = (SeekBar) dialogView(R.id.seekBar);
		bar.setProgress(22);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(BoilerSeekBarConverter.toEndUnitValue(22), appValue(app, "Boiler", 20));
		assertEquals(20, cuValue("Boiler", 20));

		app.tap("Shutter");
		app.tap("[minImageButton]");
		assertEquals(0, appValue(app, "Shutter", 0));
		assertEquals(0, cuValue("Shutter", 0));
	}

	@Test
	public void operatesLouveredShutterSomfyThermostatAndIrDevice() throws Exception {
		AppDriver app = start(HALL);
		app.tap("Blinds");
		app.tap("[louveredUp]");
		app.waitFor(null, 500);
		assertEquals("slats a step up, position kept", 0x9232, cuValue("Blinds", 0x9232)); // (150 - 4) << 8 | 50
		app.tap("[shutterMaxValueButton]");
		app.waitFor(null, 500);
		assertEquals("position only", 0xFF64, cuValue("Blinds", 0xFF64)); // 0xFF00 | 100

		app.tap("Awning");
		assertEquals("the tile keeps its value while the dialog is open", 4, unit("Awning").value);
		app.tap("[somfyUpButton]");
		app.tap("[close]");
		assertEquals(Somfy.UP_VAL, appValue(app, "Awning", Somfy.UP_VAL));
		assertEquals(Somfy.UP_VAL, cuValue("Awning", Somfy.UP_VAL));

		app.tap("Climate");
		assertTrue(app.screenTexts().contains("Room 22˚"));
		((ArcSeekBar) dialogView(R.id.tempArc)).setProgress(100);
		app.tap("[close]");
		assertTrue("the tile shows the set point", app.waitFor("30°", 5000));
		assertEquals("30° (16° + 28 half degrees), on, cooling", 0x80 | 28, cuValue("Climate") & 0xFF);

		app.tap("TV");
		assertTrue(app.waitFor("Power", 3000));
		app.tap("Power");
		app.waitFor(null, 500);
		assertEquals(1, cuValue("TV", 1));
	}

	List<String> cuZones() {
		List<String> names = new ArrayList<>();
		for (JsonElement z : JsonParser.parseString(geta()).getAsJsonObject().getAsJsonObject("place").getAsJsonArray("zones"))
			names.add(z.getAsJsonObject().get("name").getAsString());
		return names;
	}

	static ZoneView zoneView(AppDriver app, String name) {
		ListView zones = app.activity.findViewById(R.id.homeZonesList);
		for (int i = 0; i < zones.getChildCount(); i++)
			if (name.equals(zones.getChildAt(i).findViewById(R.id.zoneGridView).getTag(R.string.ZONE_NAME))) return (ZoneView) zones.getChildAt(i);
		throw new AssertionError("no zone " + name);
	}

	@Test
	public void editModeRenamesMovesAndDeletesZonesAndOffersTheWizards() throws Exception {
		AppDriver app = start();
		app.tap("Edit");
		assertTrue(app.screenTexts().containsAll(Arrays.asList("Done", "Add", "[move_zone_down_button]")));

		app.tap("[editZoneIcon]"); // the Living Room's
		app.type("[zoneNameEditText]", "Lounge");
		app.tap("[okEditZoneIcon]");
		app.until(() -> Arrays.asList("Lounge", "Bedroom", "Two Way Zone").equals(cuZones()), 5000);
		assertEquals(Arrays.asList("Lounge", "Bedroom", "Two Way Zone"), cuZones());

		app.tap("[move_zone_down_button]");
		app.until(() -> Arrays.asList("Bedroom", "Lounge", "Two Way Zone").equals(cuZones()), 5000);
		app.until(() -> app.screenTexts().indexOf("Bedroom") >= 0 && app.screenTexts().indexOf("Bedroom") < app.screenTexts().indexOf("Lounge"), 5000); // the screen shows the new order
		assertEquals(Arrays.asList("Bedroom", "Lounge", "Two Way Zone"), cuZones());

		app.tap("[delZoneIcon]"); // now the Bedroom's
		app.until(() -> Arrays.asList("Lounge", "Two Way Zone").equals(cuZones()), 5000);
		assertEquals(Arrays.asList("Lounge", "Two Way Zone"), cuZones());
		app.until(() -> !app.screenTexts().contains("Bedroom"), 5000); // the screen reloads the home
		assertFalse(app.screenTexts().contains("Bedroom"));

		app.tap("[homeEditAdd]");
		View popup = shadowOf(NorriZoApp.app).getLatestPopupWindow().getContentView();
		assertEquals("add a switch, as admin", View.VISIBLE, popup.findViewById(R.id.addSwitchButton).getVisibility());
		assertEquals("no IR socket, no IR device", View.GONE, popup.findViewById(R.id.addIRDeviceButton).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.addSomfyDeviceButton).getVisibility());
		popup.findViewById(R.id.addVirtualSwitchButton).performClick();
		app.settle();
		assertTrue(app.activity instanceof WizardBaseActivity);
		assertEquals(WizardBaseActivity.ExtraWizardMode.NEW_SCENARIO.value, app.activity.getIntent().getIntExtra("ExtraWizardMode", -1));
	}

	@Test
	public void dragsAUnitToAnotherZoneRenamedInTheSameEdit() throws Exception {
		AppDriver app = start();
		app.tap("Edit");
		ZoneView bedroom = zoneView(app, "Bedroom");
		bedroom.findViewById(R.id.editZoneIcon).performClick();
		((EditText) bedroom.findViewById(R.id.zoneNameEditText)).setText("Master bedroom");
		bedroom.findViewById(R.id.okEditZoneIcon).performClick();
		app.until(() -> cuZones().contains("Master bedroom") && !bedroom.findViewById(R.id.okEditZoneIcon).isShown(), 5000);
		GridView grid = zoneView(app, "Living Room").findViewById(R.id.zoneGridView);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2); // TV socket
		bedroom.onDrag(bedroom, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENTERED).build());
		bedroom.onDrag(bedroom, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
		String atCu = "\"zoneName\":\"Master bedroom\",\"name\":\"TV socket\"";
		app.until(() -> geta().contains(atCu) && "Master bedroom".equals(unit("TV socket").zoneName), 5000);
		assertTrue(geta().contains(atCu));
		assertEquals("Master bedroom", unit("TV socket").zoneName);
		assertFalse("no zone of the old name", cuZones().contains("Bedroom"));
	}

	@Test
	public void movingZonesIsForAdminsAndAFailedMoveIsTold() throws Exception {
		users = CuHome.USERS.replace("[{", "[{\"name\":\"Eve\",\"email\":\"eve@home.example\",\"role\":\"Administrator\",\"devices\":[]},{");
		AppDriver app = start("UUSR{\"email\":\"dana@home.example\",\"role\":\"User\",\"permissions\":{\"1\":\"Full\",\"2\":\"Full\"}}");
		app.tap("Edit");
		assertFalse("a user deletes no zone", app.screenTexts().contains("[delZoneIcon]"));
		app.tap("[zoneDropIcon]"); // collapse
		assertFalse(app.screenTexts().contains("[move_zone_down_button]"));
		home.stop();

		users = CuHome.USERS;
		app = start();
		app.tap("Edit");
		home.cu.handle("DELZ{\"id\":1}", 1); // gone at the CU before the move
		app.tap("[move_zone_down_button]");
		app.until(() -> "Failed to move the zone".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Failed to move the zone", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the item screen of the unit from its tile in edit mode; the home screen pauses, as on a device. */
	static void openItem(AppDriver app, String name) {
		Activity main = app.activity;
		app.tap("Edit");
		app.tap(name);
		assertTrue(app.activity instanceof EditItemActivity);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
	}

	@Test
	public void itemScreenShowsDetailsLocksSetsBacklightAndReadsTheFirmware() throws Exception {
		AppDriver app = start();
		openItem(app, "Lamp dimmer");
		assertTrue(app.screenTexts().containsAll(Arrays.asList("Lamp dimmer", "Living Room", "Dimmer", "Off", "Unlocked")));

		app.tap("Unlocked");
		assertTrue(app.waitFor("Locked", 2000));
		assertEquals(EndUnitValue.LOCK.getValue(), cuValue("Lamp dimmer", EndUnitValue.LOCK.getValue()));

		app.tap("[showPopupButton]");
		int blue = app.activity.getResources().getColor(R.color.blue_01);
		assertEquals("the current level is marked", blue, ((TextView) app.activity.findViewById(R.id.offTitleTextView)).getCurrentTextColor());
		assertFalse(blue == ((TextView) app.activity.findViewById(R.id.highTitleTextView)).getCurrentTextColor());
		app.tap("[lowButton]");
		assertTrue(app.waitFor("Low", 2000));
		app.waitFor(null, 500);
		int low = EndUnitValue.BACKLIGHT_LEVEL0.getValue() + Globals.BACKLIGHT_LEVEL[2];
		assertEquals(low, cuValue("Lamp dimmer", low));

		app.tap("[getVersionButton]");
		app.until(() -> "1".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void itemScreenRenamesMovesAndDeletesBehindThePin() throws Exception {
		AppDriver app = start();
		openItem(app, "Ceiling");
		Activity item = app.activity;
		app.tap("[editUnitButton]");
		app.type("[editName]", "Big lamp");
		((ComboBox) app.activity.findViewById(R.id.editLocationCombo)).setText("Bedroom");
		app.tap("[saveButton]");
		app.until(() -> geta().contains("\"zoneName\":\"Bedroom\",\"name\":\"Big lamp\",\"unitId\":1"), 5000);
		assertTrue(geta().contains("\"zoneName\":\"Bedroom\",\"name\":\"Big lamp\",\"unitId\":1"));
		app.activity = item; // back from the edit screen

		app.tap("[delUnitButton]");
		assertTrue(app.screenTexts().contains("Delete switch"));
		app.type("[pincodeHidenEditText]", "1111");
		assertTrue(app.screenTexts().contains("Wrong code"));
		app.type("[pincodeHidenEditText]", "1234");
		app.until(() -> !geta().contains("Big lamp") && app.activity.isFinishing(), 5000);
		assertFalse(geta().contains("Big lamp"));
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void anEditScreenBroughtBackWithoutItsItemCloses() {
		new AppDriver();
		NorriZoApp.app.switchForAction = null; // a new process: no item was picked
		for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(EditItemDetailsActivity.class, EditTimerActivity.class, EditTimerWithValueActivity.class))
			assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen).setup().get().isFinishing());
	}

	@Test
	public void itemScreenChangesAScenariosIconAndDescription() throws Exception {
		AppDriver app = start(HALL[0]);
		openItem(app, "Movie");
		app.tap("[editUnitButton]");
		app.recreate(); // the phone is turned on the edit screen, then on its icon picker: each comes back as it was
		app.tap("[unitItemIcon]");
		app.recreate();
		GridView icons = app.activity.findViewById(R.id.iconsGridView);
		icons.performItemClick(icons.getChildAt(1), 1, 1); // icon 2
		app.settle();
		app.type("[editDescription]", "Lights down");
		app.tap("[saveButton]");
		for (int i = 0; i < 50 && !app.activity.isFinishing(); i++) app.waitFor(null, 100);
		JsonObject movie = cuUnit("Movie");
		assertEquals(2, movie.get("iconIndex").getAsInt());
		assertEquals("Lights down", movie.get("description").getAsString());

		app.resumePrevious(); // the item screen
		assertTrue(app.screenTexts().contains("Lights down"));
		assertEquals(2, unit("Movie").iconIndex);
	}

	@Test
	public void itemScreenCalibratesAShutterBehindThePin() throws Exception {
		AppDriver app = start();
		openItem(app, "Shutter");
		app.tap("[calibrate_shutter_textview]");
		assertTrue(app.screenTexts().contains("Shutter will calibrate, wait until done"));
		app.type("[pincodeHidenEditText]", "1234");
		app.waitFor(null, 1000);
		assertEquals(EndUnitValue.PERFORM_CALIBRATION.getValue(), cuValue("Shutter", EndUnitValue.PERFORM_CALIBRATION.getValue()));
	}

	@Test
	public void itemScreenSetsTheLongPressOfAScenarioAndTheThermostatsUnits() throws Exception {
		AppDriver app = start(HALL);
		openItem(app, "Movie");
		app.tap("[change_value_textview]");
		app.tap("1.0 Sec");
		app.waitFor(null, 1000);
		assertEquals(EndUnitValue.LONG_PRESS0.getValue() + 4, cuValue("Movie", EndUnitValue.LONG_PRESS0.getValue() + 4));

		home.stop();
		app = start(HALL);
		openItem(app, "Climate");
		app.tap("Celsius");
		assertTrue(app.waitFor("Fahrenheit", 1000));
		app.until(() -> ((cuValue("Climate") >> 8) & 1) == 1, 5000);
		assertEquals("the °F flag (byte 1, bit 0)", 1, (cuValue("Climate") >> 8) & 1);
	}

	@Test
	public void itemScreenSetsATimedSwitchsDefaultPeriodAndRunsItOnce() throws Exception {
		AppDriver app = start(HALL);
		openItem(app, "Fan");
		assertTrue("the default period read from the CU", app.waitFor("00:00:00", 3000));
		for (String key : new String[] { "1", "3", "0" }) app.tap(key);
		assertTrue(app.waitFor("00:01:30", 3000));
		app.tap("[set_default_timed_button]");
		app.until(() -> home.cu.handle("GTDF{\"unitId\":9,\"type\":25}", 1).contains("\"value\":90"), 5000);
		assertTrue(home.cu.handle("GTDF{\"unitId\":9,\"type\":25}", 1).contains("\"value\":90"));
		app.tap("[single_operation_timed_button]");
		app.waitFor(null, 500);
		assertEquals("90 s, bytes swapped", 90 << 8, cuValue("Fan", 90 << 8));
		app.until(() -> app.activity.isFinishing(), 5000);
		assertTrue("run once closes the item screen", app.activity.isFinishing());
	}

	@Test
	public void itemScreenSendsTheSomfySetupButtons() throws Exception {
		AppDriver app = start(HALL);
		openItem(app, "Awning");
		app.tap("[somfyConfigEditButton]");
		app.tap("[somfyProgramButton]");
		app.waitFor(null, 500);
		assertEquals(Somfy.PROGRAM_VAL, cuValue("Awning", Somfy.PROGRAM_VAL));
	}
}
