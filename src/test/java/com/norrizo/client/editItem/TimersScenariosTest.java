package com.norrizo.client.editItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrizo.client.AppDriver;
import com.norrizo.client.CuHome;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.editItem.details.indirectControl.IndirectControlActivity;
import com.norrizo.client.editItem.details.indirectControl.IndirectWeekViewFragment;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

/** Timers and scenarios through the app's own screens, against the CU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimersScenariosTest {

	CuHome home;

	@After
	public void stop() {
		if (home != null) home.stop();
	}

	/** The timers the CU holds for a unit, by its id or name. */
	JsonArray cuTimers(Object unit) {
		String unitId = unit.toString();
		for (JsonElement zone : JsonParser.parseString(home.cu.handle("GETA", 1)).getAsJsonObject().getAsJsonObject("place").getAsJsonArray("zones"))
			for (JsonElement item : zone.getAsJsonObject().getAsJsonArray("items"))
				if (unitId.equals(item.getAsJsonObject().get(unit instanceof String ? "name" : "unitId").getAsString())) return item.getAsJsonObject().getAsJsonArray("timers");
		return null;
	}

	/** Back on the screen that started the finished one, which gets its result as on a device. */
	static void returnTo(AppDriver app, Activity parent) {
		app.until(() -> app.activity.isFinishing(), 5000); // once the CU has answered
		assertTrue(app.activity.isFinishing());
		shadowOf(parent).receiveResult(app.activity.getIntent(), Activity.RESULT_CANCELED, null);
		app.activity = parent;
		app.settle();
	}

	/** Leaves just these days selected in the timer's day panel. */
	static void selectDays(AppDriver app, String... days) {
		List<String> wanted = Arrays.asList(days);
		for (String day : new String[] {"day0", "day1", "day2", "day3", "day4", "day5", "day6", "dayH"}) {
			View button = app.activity.findViewById(app.activity.getResources().getIdentifier(day, "id", app.activity.getPackageName()));
			if (button.isSelected() != wanted.contains(day)) app.tap("[" + day + "]");
		}
	}

	/** Taps a time field, turns the picker's dial to the time and taps Done. */
	static void pickTime(AppDriver app, String field, int hour, int minute) {
		app.tap(field);
		RadialPickerLayout dial = findDial(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		dial.setTime(hour, minute);
		app.tap("Done");
	}

	static RadialPickerLayout findDial(View view) {
		if (view instanceof RadialPickerLayout) return (RadialPickerLayout) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RadialPickerLayout found = findDial(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	/** Opens the menu drawer and taps its row. The drawer slides in only as it is drawn, which the host doesn't do, so the
	 * row is tapped in the drawer's list where it stands. */
	static void menu(AppDriver app, String row) {
		app.tap("[side_menu_button]");
		ListView rows = app.activity.findViewById(R.id.menuListView);
		View view = find(rows, row);
		int position = rows.getPositionForView(view);
		rows.performItemClick(view, position, rows.getItemIdAtPosition(position));
		app.settle();
	}

	/** The views with this id, in the order of the screen. */
	static List<View> withId(View view, int id, List<View> found) {
		if (view.getId() == id) found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withId(((ViewGroup) view).getChildAt(i), id, found);
		return found;
	}

	/** Types the zone into the wizard's location box. */
	static void location(AppDriver app, String zone) {
		ViewGroup box = app.activity.findViewById(R.id.switchLocation);
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof TextView) ((TextView) box.getChildAt(i)).setText(zone);
	}

	/** Long-presses the grid cell that shows the text, as a finger held on a tile. */
	static void longPress(AppDriver app, String text) {
		View view = find(app.activity.getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
		AdapterView<?> grid = (AdapterView<?>) view.getParent();
		int position = grid.getPositionForView(view);
		grid.getOnItemLongClickListener().onItemLongClick(grid, view, position, grid.getItemIdAtPosition(position));
		app.settle();
	}

	static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void anItemsTimersAreListedSwitchedAddedEditedAndDeleted() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		AppDriver app = home.start();
		longPress(app, "Ceiling");
		assertTrue(app.waitFor("23:30", 3000));
		Activity item = app.activity;
		assertTrue(app.screenTexts().containsAll(Arrays.asList("Every day", "07:00")));

		app.tap("[timerStatusPanel]");
		app.until(() -> !cuTimers(1).get(0).getAsJsonObject().get("active").getAsBoolean(), 5000);
		assertFalse(cuTimers(1).get(0).getAsJsonObject().get("active").getAsBoolean());
		home.cu.handle("DLTM{\"timerId\":11}", 1); // gone at the CU: the next change fails
		app.tap("[timerStatusPanel]");
		app.until(() -> "Could not change the timer status".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Could not change the timer status", ShadowToast.getTextOfLatestToast());
		assertFalse("the list keeps what the CU last saved", item.findViewById(R.id.timerStatus).isSelected());

		app.tap("[editItemTimerAdd]");
		assertTrue(app.waitFor("Add timer", 3000));
		selectDays(app, "day1", "dayH");
		pickTime(app, "[onTimeText]", 6, 45);
		assertTrue(app.screenTexts().contains("06:45"));
		app.tap("[saveButton]");
		app.until(() -> cuTimers(1).size() > 0, 5000);
		JsonObject added = cuTimers(1).get(0).getAsJsonObject();
		assertEquals(1, added.getAsJsonArray("operations").size());
		JsonObject on = added.getAsJsonArray("operations").get(0).getAsJsonObject();
		assertEquals(2 | 128, on.get("days").getAsInt());
		assertEquals(6, on.get("hour").getAsInt());
		assertEquals(45, on.get("min").getAsInt());
		returnTo(app, item);
		assertTrue(app.waitFor("06:45", 3000));

		app.tap("06:45");
		assertTrue(app.waitFor("Edit timer", 3000));
		pickTime(app, "[offTimeText]", 8, 0);
		app.tap("[saveButton]");
		app.until(() -> cuTimers(1).get(0).getAsJsonObject().getAsJsonArray("operations").size() == 2, 5000);
		assertEquals(2, cuTimers(1).get(0).getAsJsonObject().getAsJsonArray("operations").size());
		returnTo(app, item);
		assertTrue(app.waitFor("08:00", 3000));

		app.tap("06:45");
		app.tap("[delTimerButton]");
		app.until(() -> cuTimers(1).size() == 0, 5000);
		assertEquals(0, cuTimers(1).size());
	}

	/** Opens the item's screen from the home screen, adds a timer there with its value picked by tapping the button in the
	 * value's dialog, and saves it; returns the value the CU holds for it. */
	int addValueTimer(AppDriver app, Activity main, String unit, String... buttons) {
		app.activity = main;
		longPress(app, unit);
		assertTrue(app.waitFor("Timers", 3000));
		app.tap("Timers");
		app.tap("[editItemTimerAdd]");
		assertTrue(app.waitFor("Add timer", 3000));
		pickTime(app, "[onTimeText]", 18, 0);
		app.tap("[valueTextView]");
		for (String button : buttons) app.tap(button);
		app.tap("[saveButton]");
		app.waitFor(null, 500);
		return cuTimers(unit).get(0).getAsJsonObject().getAsJsonArray("operations").get(0).getAsJsonObject().get("value").getAsInt();
	}

	@Test
	public void timersWithAValue() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		home.cu.handle("NEWU{\"zoneName\":\"Hall\",\"name\":\"Heating\",\"unitId\":6,\"type\":39,\"value\":0,\"iconIndex\":40}", 1);
		home.cu.handle("NEWU{\"zoneName\":\"Hall\",\"name\":\"Awning\",\"unitId\":0,\"type\":51,\"value\":0,\"iconIndex\":20}", 1);
		home.cu.handle("NEWU{\"zoneName\":\"Hall\",\"name\":\"Blinds\",\"unitId\":7,\"type\":52,\"value\":0,\"iconIndex\":20}", 1);
		home.cu.handle("NEWU{\"zoneName\":\"Hall\",\"name\":\"TV\",\"type\":303,\"value\":0,\"iconIndex\":7,\"pdid\":5,"
				+ "\"irCmds\":[{\"n\":\"P\",\"iconIndex\":1,\"code\":1,\"name\":\"Power\"},{\"n\":\"M\",\"iconIndex\":2,\"code\":2,\"name\":\"Mute\"}]}", 1);
		AppDriver app = home.start();
		Activity main = app.activity;
		assertEquals("thermostat on, 18.0° (Fan)", 32964, addValueTimer(app, main, "Heating", "Turn on", "[close]"));
		assertEquals("Somfy up", 2, addValueTimer(app, main, "Awning", "[somfyUpButton]"));
		assertEquals("louvered shutter open", 100, addValueTimer(app, main, "Blinds", "[shutterMaxValueButton]", "[louveredShutterOkButton]"));
		assertEquals("IR command", 2, addValueTimer(app, main, "TV", "Mute"));
		assertEquals("dimmer off", 0, addValueTimer(app, main, "Lamp dimmer", "[minButton]"));
		assertEquals("boiler at its longest", 100, addValueTimer(app, main, "Boiler", "[maxButton]"));

		app.activity = main;
		longPress(app, "Shutter");
		app.waitFor(null, 300);
		app.tap("08:15");
		assertTrue(app.waitFor("Edit timer", 3000));
		assertTrue(app.screenTexts().contains("OPEN"));
		app.tap("[valueTextView]");
		app.tap("[minImageButton]");
		assertTrue(app.screenTexts().contains("CLOSED 100%"));
		app.tap("[saveButton]");
		app.waitFor(null, 500);
		JsonObject shut = cuTimers(3).get(0).getAsJsonObject().getAsJsonArray("operations").get(0).getAsJsonObject();
		assertEquals(0, shut.get("value").getAsInt());
		assertEquals("the days kept", 62, shut.get("days").getAsInt());
	}

	@Test
	public void theMenusListsShowAndOpenTimersAndScenarios() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		AppDriver app = home.start();
		Activity main = app.activity;
		menu(app, "Timers");
		assertTrue(app.waitFor("08:15", 2000));
		assertTrue("every timer with its unit", app.screenTexts().containsAll(Arrays.asList("Ceiling", "07:00", "23:30", "Shutter", "Open")));
		app.tap("08:15");
		assertTrue(app.waitFor("Edit timer", 2000));
		assertTrue(app.screenTexts().contains("OPEN"));

		app.activity = main;
		menu(app, "Scenarios");
		assertTrue(app.waitFor("Good night", 2000));
		app.tap("Good night");
		assertTrue("the scenario's steps", app.waitFor("Switches", 2000) && app.screenTexts().containsAll(Arrays.asList("Ceiling", "Shutter")));
		withId(app.activity.getWindow().getDecorView(), R.id.editUnitButton, new ArrayList<>()).get(1).performClick(); // the Switches tab's Edit
		assertTrue(app.waitFor("Edit switches", 2000));
		app.tap("[addSwitchButton]");
		app.tap("TV socket"); // a two-way item controls one unit
		app.tap("Update scenario");
		assertTrue(app.screenTexts().contains("TV socket") && !app.screenTexts().contains("Ceiling"));
		app.tap("[saveButton]");
		app.until(() -> home.cu.handle("GETA", 1).contains("\"unitId\":300,\"type\":300,\"value\":0,\"iconIndex\":12,\"controlledItems\":[{\"unitId\":5,"), 5000);
		assertTrue(home.cu.handle("GETA", 1).contains("\"unitId\":300,\"type\":300,\"value\":0,\"iconIndex\":12,\"controlledItems\":[{\"unitId\":5,\"type\":20,"));
	}

	@Test
	public void aScenarioStepOnAThermostatIsPickedWithoutTheRoomTemperature() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		home.cu.handle("NEWU{\"zoneName\":\"Living Room\",\"name\":\"Heating\",\"unitId\":6,\"type\":39,\"value\":" + (22 << 24) + ",\"iconIndex\":40}", 1);
		AppDriver app = home.start();
		menu(app, "Scenarios");
		assertTrue(app.waitFor("Good night", 2000));
		app.tap("Good night");
		assertTrue(app.waitFor("Switches", 2000));
		withId(app.activity.getWindow().getDecorView(), R.id.editUnitButton, new ArrayList<>()).get(1).performClick(); // the Switches tab's Edit
		assertTrue(app.waitFor("Edit switches", 2000));
		app.tap("[addSwitchButton]");
		app.tap("Heating");
		app.tap("Update scenario");
		app.tap("Heating");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.GONE, dialog.findViewById(R.id.roomTemp).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.roomTempFanMode).getVisibility());
		app.tap("Turn on");
		app.tap("[close]");
		app.tap("[saveButton]");
		String step = "\"controlledItems\":[{\"unitId\":6,\"type\":39,\"operation\":";
		for (int i = 0; i < 50 && !home.cu.handle("GETA", 1).contains(step); i++) app.waitFor(null, 100);
		String geta = home.cu.handle("GETA", 1);
		int operation = Integer.parseInt(geta.substring(geta.indexOf(step) + step.length()).replaceAll("\\D.*", ""));
		assertEquals("the step turns the thermostat on", 0x80, operation & 0x80);
	}

	/** Walks the new-scenario wizard from the home screen's add popup: name, type, zone, icon and units. */
	void newScenario(AppDriver app, String name, String type, String unit) {
		app.tap("Edit");
		app.tap("[homeEditAdd]");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addVirtualSwitchButton).performClick();
		assertTrue(app.waitFor("New scenario", 2000));
		app.type("[switchNameEditText]", name);
		while (!app.screenTexts().contains(type)) app.tap("[comboTypes]");
		location(app, "Living Room");
		app.tap("[nextButton]");
		AdapterView<?> icons = app.activity.findViewById(R.id.iconsGridView);
		if (icons != null) icons.performItemClick(icons.getChildAt(1), 1, icons.getItemIdAtPosition(1));
		assertTrue(app.waitFor("Select switches", 2000));
		app.tap(unit);
		app.tap("[nextButton]");
	}

	@Test
	public void newScenariosAreAddedAndShowOnTheHomeScreen() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		AppDriver app = home.start();
		newScenario(app, "Movie night", "Regular scenario", "Ceiling");
		assertTrue("a regular scenario's steps get their values", app.waitFor("On", 2000));
		app.tap("[saveButton]");
		assertTrue(app.waitFor("Edit", 10000) && app.waitFor("Movie night", 10000));
		assertTrue(home.cu.handle("GETA", 1).contains("\"name\":\"Movie night\",\"description\":\"\",\"unitId\":301,\"oldType\":300,\"type\":300,\"value\":0,\"iconIndex\":2,\"configurationType\":0,\"controlledItems\":[{\"unitId\":1,\"type\":1,\"operation\":100}]"));

		newScenario(app, "All shut", "Group scenario", "Shutter");
		assertTrue("a group is saved from its units", app.waitFor("Edit", 10000) && app.waitFor("All shut", 10000));
		assertTrue(home.cu.handle("GETA", 1).contains("\"name\":\"All shut\",\"description\":\"\",\"unitId\":302,\"oldType\":301,\"type\":301,"));

		newScenario(app, "Door lock", "Lock scenario", "TV socket");
		assertTrue("a lock is saved from its units, with the lock icon", app.waitFor("Edit", 10000) && app.waitFor("Door lock", 10000));
		assertTrue(home.cu.handle("GETA", 1).contains("\"name\":\"Door lock\",\"description\":\"\",\"unitId\":303,\"oldType\":302,\"type\":302,\"value\":0,\"iconIndex\":45,"));
	}

	@Test
	public void theIndirectControlScreenShowsWhatControlsAUnit() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		AppDriver app = home.start();
		Intent intent = new Intent(app.activity, IndirectControlActivity.class).putExtra("endUnitExtra", Globals.cuData.getUnitItem(1, 1));
		app.activity = Robolectric.buildActivity(IndirectControlActivity.class, intent).setup().get();
		assertTrue(app.waitFor("Good night", 2000));
		assertTrue("the scenarios and timers that control it", app.screenTexts().containsAll(Arrays.asList("Ceiling indirect control",
				"Scenarios", "Timers", "Week", "Two Way Zone", "07:00", "23:30")));
		app.tap("Week");
		IndirectWeekViewFragment week = null;
		for (android.app.Fragment f : app.activity.getFragmentManager().getFragments())
			if (f instanceof IndirectWeekViewFragment) week = (IndirectWeekViewFragment) f;
		Calendar sunday = Calendar.getInstance();
		sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		List<? extends WeekViewEvent> events = week.onMonthChange(sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH) + 1);
		assertEquals("on and off every day of the shown week", 14, events.size());
		assertTrue("none for another month", week.onMonthChange(sunday.get(Calendar.YEAR), (sunday.get(Calendar.MONTH) + 1) % 12 + 1).isEmpty());
		week.onEventClick(events.get(0), new RectF());
		app.settle();
		assertTrue("the unit opens read-only", app.waitFor("Switch details", 2000) && app.screenTexts().contains("07:00"));
		assertFalse(app.screenTexts().contains("Add timer"));
	}
}
