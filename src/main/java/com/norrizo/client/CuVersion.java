/*
 * Gates client features on the connected control unit's firmware version, which it reads from the
 * shared Globals.cuData. Each check turns the CUVersion string into one packed integer and
 * compares it with a per-feature minimum. Some checks also need a minimum AP protocol version or
 * an enabled feature flag. Global state is read on every call, so results follow whatever cuData
 * holds at that moment.
 */
package com.norrizo.client;

import com.norrizo.data.CuData;

public class CuVersion {

	// CU Version support.
	public static final int CU_VERSION_SUPPORT_RCT              = 1030101;  // 1.3.1(1)
	public static final int CU_VERSION_SUPPORT_BACKUP           = 1020201;  // 1.2.2(1)
	public static final int CU_VERSION_SUPPORT_MULTI_BACKUP     = 1030101;  // 1.3.1(1)
	public static final int CU_VERSION_SUPPORT_TIMED_IR         = 1030201;  // 1.3.2(1)
	public static final int CU_VERSION_SUPPORT_EDIT_IR_COMMANDS = 1030301;  // 1.3.3(1)
	public static final int CU_VERSION_SUPPORT_STAMP_LOCK       = 1030301;  // 1.3.3(1)
	public static final int CU_VERSION_SUPPORT_MOVE_ZONES       = 1030301;  // 1.3.3(1)
	public static final int CU_VERSION_SUPPORT_HOLIDAY          = 1030401;  // 1.3.4(1)
	public static final int CU_VERSION_SUPPORT_CAMERA           = 1030600;  // 1.3.6(0)
	public static final int CU_VERSION_SUPPORT_LOUVERED         = 1030600;  // 1.3.6(0)
	public static final int CU_VERSION_SUPPORT_SOMFY            = 1030600;  // 1.3.6(0)
	public static final int CU_VERSION_SUPPORT_THERMOSTAT       = 1030600;  // 1.3.6(0)
	public static final int CU_VERSION_SUPPORT_REMOTE_SERVICES  = 1030604;  // 1.3.6(4)
	public static final int CU_VERSION_SUPPORT_ZONES_PERMISSIONS= 1030701;  // 1.3.7(1)

	// AP Protocol Version support
	public static final int AP_PROTOCOL_VERSION_SUPPORT_LOUVERED  = 259;
	/**
	 * AP protocol minimums are compared directly against cuData.apVer, without the packing used
	 * for firmware versions.
	 */
	public static final int AP_PROTOCOL_VERSION_SUPPORT_THETMOSTAT = 259;
	public static final int AP_PROTOCOL_VERSION_SUPPORT_SOMFY     = 259;

	/**
	 * Packs major.minor.patch(build) as major*1000000 + minor*10000 + patch*100 + build, so
	 * integer order matches version order only while minor, patch and build each stay below 100.
	 */
	private static int getCuVersionForCompare(CuData cuData)
	{
		// The fallback 1020200 is 1.2.2(0), one below the lowest threshold, so a null cuData, a
		// null string or a malformed version makes every check return false.
		int vForCompare = 1020200;
		try {
			// Splits on runs of '.', 'O', 'N', '(' and ')', so "1.3.7(1)" gives ["1","3","7","1"];
			// any parts after the fourth are ignored.
			String [] strVersions = cuData.CUVersion.split("[.ON()]+");
			// Example: 1*1000000 + 3*10000 + 7*100 + 1 = 1030701; the assignment happens only
			// after all four parts parse, so a partial result never replaces the fallback.
			vForCompare = Integer.valueOf(strVersions[0]) * 1000000 +
						Integer.valueOf(strVersions[1]) * 10000 +
						Integer.valueOf(strVersions[2]) * 100 +
						Integer.valueOf(strVersions[3]);
		} catch (Exception e) {
		}
		return vForCompare;
	}

	public static boolean isCuSupportRct() // 1.3.1(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_RCT;
	}

	public static boolean isCuSupportMultiBackups() // 1.3.1(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_MULTI_BACKUP;
	}

	public static boolean isCuSupportBackups() // 1.2.2(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_BACKUP;
	}

	public static boolean isCuSupportTimedIR() // 1.3.2(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_TIMED_IR;
	}

	public static boolean isCuSupportEditIRCommands() // 1.3.3(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_EDIT_IR_COMMANDS;
	}

	public static boolean isCuSupportStampLock() // 1.3.3(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_STAMP_LOCK;
	}

	public static boolean isCuSupportMoveZones() // 1.3.3(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_MOVE_ZONES;
	}

	public static boolean isCuSupportHoliday() // 1.3.4(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_HOLIDAY;
	}

	public static boolean isCuSupportRemoteServices() // 1.3.6(4)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_REMOTE_SERVICES;
	}

	public static boolean isCuSupportCamera() // always disabled
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return false;
	}

	public static boolean isCuSupportLouvered() // 1.3.6(0)
	{
		int cuVer = getCuVersionForCompare( Globals.cuData);
		// The && short-circuits, so apVer is read only once the firmware check passes; when cuData
		// is missing, the fallback version fails that check first.
		return cuVer >= CU_VERSION_SUPPORT_LOUVERED && Globals.cuData.apVer >= AP_PROTOCOL_VERSION_SUPPORT_LOUVERED;
	}

	public static boolean isCuSupportSomfy() // 1.3.6(0)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		// Somfy also needs the feature flag from cuData.features, which is checked last.
		return cuVer >= CU_VERSION_SUPPORT_SOMFY &&
				Globals.cuData.apVer >= AP_PROTOCOL_VERSION_SUPPORT_SOMFY &&
				Globals.cuData.features.isSomfyEnabled();
	}

	public static boolean isCuSupportThermostat() // 1.3.6(0)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_THERMOSTAT && Globals.cuData.apVer >= AP_PROTOCOL_VERSION_SUPPORT_THETMOSTAT;
	}

	public static boolean isCuSupportZonesPermissions() // 1.3.7(1)
	{
		int cuVer = getCuVersionForCompare(Globals.cuData);
		return cuVer >= CU_VERSION_SUPPORT_ZONES_PERMISSIONS;
	}
}
