package com.norrizo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norrizo.client.UserAccessManager.NorriZoCriticalFeatures;
import com.norrizo.client.UserAccessManager.UserOperation;
import com.norrizo.data.CuData;
import com.norrizo.data.TimedOperation;
import com.norrizo.data.UnitItem;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.ZonePermissionType;
import com.norrizo.utils.Tools;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the jobs: CU version gates, user access, CU data lookups, timer days. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private NorriZoUser user;

	@Before
	public void demoHome() throws Exception {
		try (InputStream in = NorriZoApp.app.getAssets().open("stubs/geta_big_en.json")) {
			Globals.cuData = Globals.gson.fromJson(Tools.getStringFromStream(in), CuData.class);
		}
		Globals.cuData.update();
		user = new NorriZoUser();
		user.role = Role.User;
		user.permissions = new HashMap<>();
		Globals.currentUser = user;
	}

	private static UnitItem unit(String name) {
		for (UnitItem unit : Globals.cuData.getAllItems()) if (unit.name.equals(name)) return unit;
		return null;
	}

	@Test
	public void cuVersionGatesFeatures() {
		assertTrue(CuVersion.isCuSupportZonesPermissions() && CuVersion.isCuSupportSomfy() && CuVersion.isCuSupportThermostat());
		Globals.cuData.features.disableFeature(1);
		assertFalse(CuVersion.isCuSupportSomfy());
		Globals.cuData.apVer = 258;
		assertFalse(CuVersion.isCuSupportLouvered());
		Globals.cuData.CUVersion = "1.3.1O(1)";
		assertTrue(CuVersion.isCuSupportRct() && CuVersion.isCuSupportMultiBackups());
		assertFalse(CuVersion.isCuSupportMoveZones());
		Globals.cuData.CUVersion = "1.2.2N(1)";
		assertTrue(CuVersion.isCuSupportBackups());
		assertFalse(CuVersion.isCuSupportRct());
		Globals.cuData.CUVersion = "unknown";
		assertFalse(CuVersion.isCuSupportBackups());
		assertFalse(CuVersion.isCuSupportCamera());
	}

	@Test
	public void userAccessFollowsRoleAndZonePermissions() {
		assertFalse(UserAccessManager.isAccessEnable(null, NorriZoCriticalFeatures.EDIT_SWITCHES));
		assertFalse(UserAccessManager.isAccessEnable(user, NorriZoCriticalFeatures.EDIT_SWITCHES));
		user.permissions.put(1, ZonePermissionType.Timers);
		assertTrue(UserAccessManager.isAccessEnable(user, NorriZoCriticalFeatures.EDIT_SWITCHES));
		assertFalse(UserAccessManager.isAccessEnable(user, NorriZoCriticalFeatures.EDIT_SETTINGS));
		assertTrue(UserAccessManager.isOperationAllowed(unit("Ceiling"), UserOperation.ConfigureTimers));
		assertFalse(UserAccessManager.isOperationAllowed(unit("Ceiling"), UserOperation.ConfigureSwitch));
		assertFalse(UserAccessManager.isOperationAllowed(unit("Shutter"), UserOperation.ConfigureTimers));
		user.role = Role.Administrator;
		assertTrue(UserAccessManager.isAccessEnable(user, NorriZoCriticalFeatures.EDIT_SETTINGS));
		assertTrue(UserAccessManager.isOperationAllowed(unit("Shutter"), UserOperation.ConfigureSwitch));
	}

	@Test
	public void cuDataFindsUnitsZonesAndWhatTheUserMayOperate() {
		UnitItem shutter = unit("Shutter");
		assertEquals(shutter, Globals.cuData.getUnitItem(shutter.unitId, shutter.type));
		assertNull(Globals.cuData.getUnitItem(99, shutter.type));
		assertEquals(1, Globals.cuData.getZoneIndex(shutter));
		assertEquals("Bedroom", Globals.cuData.getZoneByName("Bedroom").name);
		assertNull(Globals.cuData.getZoneByName("Garage"));

		user.permissions.put(1, ZonePermissionType.Operate);
		user.permissions.put(2, ZonePermissionType.View);
		for (UnitItem unit : Globals.cuData.getItemsWithOperatePermissions()) assertEquals("Living Room", unit.zoneName);
		assertEquals(3, Globals.cuData.getItemsWithOperatePermissions().size());
	}

	@Test
	public void timedOperationDaysFollowTheHolidayMode() {
		TimedOperation op = new TimedOperation();
		op.days = 0x05 | 0x80;
		assertEquals(Arrays.asList(0, 2), op.getDaysList());
		Globals.cuData.holiday = true;
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), op.getDaysList());
		op.days = 0x05;
		assertTrue(op.getDaysList().isEmpty());
		op.days = 0x7F;
		assertEquals(Globals.everyDayString, op.getDaysString());

		assertFalse(op.fromTimeString("07:05"));
		assertEquals("07:05", op.getTimeString());
		assertTrue(op.fromTimeString("0705"));
	}
}
