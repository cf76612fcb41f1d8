/*
 * Collects device facts from Build, display metrics, /proc and /sys into a JSON object.
 * getDeviceInfo builds the object once and calls the other getters to fill it. The memory size,
 * core count and JSON object are cached in instance fields after the first call.
 */
package com.lanviza.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanviza.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {

	private static final String TEST_KEYS_TAG = "test-keys";
	private static final String OS_VERSION_PROPERTY = "os.version";
	private static final String MEMINFO_PATH = "/proc/meminfo";
	private static final String CPU_DIR_PATH = "/sys/devices/system/cpu/";
	private static final String SUPERUSER_APK_PATH = "/system/app/Superuser.apk";

	/**
	 * Built by the first getDeviceInfo call and returned unchanged afterwards.
	 */
	private JSONObject deviceInfoCache;
	/**
	 * -1 means not yet computed. Any value of zero or more is served from the cache.
	 */
	private int cpuCoreCount = -1;
	private int memorySizeKb = -1;

	public int getMemorySize() {
		// the size is in kB, as reported by /proc/meminfo
		try {
			if (memorySizeKb >= 0) {
				return memorySizeKb;
			}

			// Set to 0 before reading. A missing MemTotal line, or an exception after this point,
			// leaves 0 cached, so the file is not read again.
			memorySizeKb = 0;

			// matches() needs the whole line to fit, so "MemTotal:  3809028 kB" yields 3809028.
			Pattern pattern = Pattern.compile("^MemTotal:\\s*(\\d+)\\s*kB");

			BufferedReader reader = new BufferedReader(new FileReader(MEMINFO_PATH));

			String line;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.matches()) {
					memorySizeKb = Integer.valueOf(matcher.group(1));
					break;
				}
			}

			reader.close();
			return memorySizeKb;
		} catch (Exception e) {
			Log.e(Constants.TAG, "failed to get memory size");
			return 0;
		}
	}

	public int getCpuCoreCount() {
		try {
			if (cpuCoreCount >= 0) {
				return cpuCoreCount;
			}

			// Pattern.matches needs the whole name to fit, so cpufreq, cpuidle and cpu10 and above
			// are not counted. The count is therefore at most 10. If listFiles returns null, the
			// length access throws, and the catch below stores 1.
			cpuCoreCount = new File(CPU_DIR_PATH).listFiles(new FilenameFilter() {

				@Override
				public boolean accept(final File dir, final String filename) {
					return Pattern.matches("cpu[0-9]", filename);
				}
			}).length;
		} catch (Exception ex) {
			cpuCoreCount = 1;
		}

		return cpuCoreCount;
	}

	public String getOsVersion() {
		return System.getProperty(OS_VERSION_PROPERTY);
	}

	public boolean isRooted() {
		String buildTags = android.os.Build.TAGS;
		// Reports true if the build tags contain test-keys or the Superuser apk file exists.
		if (null != buildTags && buildTags.contains(TEST_KEYS_TAG)) {
			return true;
		}

		try {
			File file = new File(SUPERUSER_APK_PATH);
			if (file.exists()) {
				return true;
			}
		} catch (Throwable e) {
			// nevermind this
		}

		return false;
	}

	public JSONObject getDeviceInfo(final Context context) {

		// The context is read only on the first call, and later calls return the same object.
		if (null != deviceInfoCache) {
			return deviceInfoCache;
		}

		try {
			// Assigned before filling, so an exception midway leaves a partly filled object that
			// is cached and returned on every later call.
			deviceInfoCache = new JSONObject();

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			deviceInfoCache.put("product", android.os.Build.PRODUCT);
			deviceInfoCache.put("deviceModel", android.os.Build.MODEL);
			deviceInfoCache.put("brand", android.os.Build.BRAND);
			deviceInfoCache.put("bootloader", android.os.Build.BOOTLOADER);
			deviceInfoCache.put("board", android.os.Build.BOARD);
			deviceInfoCache.put("deviceId", android.os.Build.ID);
			deviceInfoCache.put("device", android.os.Build.DEVICE);
			deviceInfoCache.put("display", android.os.Build.DISPLAY);
			deviceInfoCache.put("manufacturer", android.os.Build.MANUFACTURER);
			deviceInfoCache.put("osRelease", android.os.Build.VERSION.RELEASE);
			// Numbers and booleans are stored as strings, not as JSON numbers.
			deviceInfoCache.put("apiLevel", String.valueOf(android.os.Build.VERSION.SDK_INT));
			deviceInfoCache.put("screenWidth", String.valueOf(metrics.widthPixels));
			deviceInfoCache.put("screenHeight", String.valueOf(metrics.heightPixels));
			deviceInfoCache.put("screenDensity", String.valueOf(metrics.densityDpi));
			deviceInfoCache.put("cpuCores", String.valueOf(getCpuCoreCount()));
			deviceInfoCache.put("abi", android.os.Build.CPU_ABI);
			deviceInfoCache.put("abi2", android.os.Build.CPU_ABI2);
			deviceInfoCache.put("memorySize", String.valueOf(getMemorySize()));
			deviceInfoCache.put("osVersion", getOsVersion());
			deviceInfoCache.put("isRoot", String.valueOf(isRooted()));
			deviceInfoCache.put("localeCountry", Locale.getDefault().getCountry());
			deviceInfoCache.put("localeLanguage", Locale.getDefault().getLanguage());

		} catch (Exception e) {
			// keep whatever was collected so far
		}

		return deviceInfoCache;
	}
}
