/*
 * Reads facts about the running app, such as version, permissions, label, icon and activities,
 * from the PackageManager. Most methods catch failures and return a default such as null, 0 or an
 * empty list.
 */
package com.lanviza.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageInfoUtils {

	/**
	 * Returns null when the lookup throws or no installer is recorded.
	 */
	public static String getInstallerPackageName2(final Context context) {
		String installerPackageName = null;
		try {
			installerPackageName = context.getPackageManager().getInstallerPackageName(
					context.getPackageName());
		} catch (Throwable t) {
			// can't do anything about this
		}

		return installerPackageName;
	}

	public static int getVersionCode(final Context context) {
		// Stays 0 if the lookup fails.
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();

			versionCode = pm.getPackageInfo(getPackageName2(context), 0).versionCode;
		} catch (Throwable t) {
			// can't do anything about it
		}

		return versionCode;
	}

	public static String getVersionName(final Context context) {
		String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();

			versionName = pm.getPackageInfo(getPackageName2(context), 0).versionName;
		} catch (Throwable t) {
			// can't do anything about it
		}

		return versionName;
	}

	/**
	 * Return the list of permissions that were declared in the manifest
	 */
	public static List getRequestedPermissions(final Context context) {
		// Starts as an empty array, so the result is an empty list, never null, on failure or when
		// nothing is declared.
		String[] permissions = new String[0];

		try {
			PackageManager pm = context.getPackageManager();

			PackageInfo packageInfo = pm.getPackageInfo(getPackageName2(context), PackageManager.GET_PERMISSIONS);
			if (packageInfo.requestedPermissions != null) permissions = packageInfo.requestedPermissions;
		} catch (Throwable t) {
			// can't do anything about it
		}

		// Arrays.asList returns a fixed-size list, so add and remove throw.
		return Arrays.asList(permissions);
	}

	public static String getPackageName2(final Context context) {
		// Takes the name from the application context, not from the passed context directly.
		return context.getApplicationContext().getPackageName();
	}

	public static String getAppLabel(final PackageManager packageManager, final String packageName) {
		String appLabel = null;

		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
			// Returns null if the package is not found or has no label.
			appLabel = packageManager.getApplicationLabel(ai).toString();
		} catch (Throwable t) {
			// nothing to do really
		}

		return appLabel;
	}

	public static int getTargetSdkVersion(final PackageManager packageManager, final String packageName) {
		int targetSdkVersion = 0;

		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
			// Returns 0 when the package is missing.
			if (null != appInfo) {
				targetSdkVersion = appInfo.targetSdkVersion;
			}
		} catch (Throwable t) {
			// as above
		}

		return targetSdkVersion;
	}

	/**
	 * Gets the application icon, loaded at xhdpi density.
	 */
	public static Drawable getAppIcon(final Context context) {
		PackageManager packageManager = context.getPackageManager();
		Drawable drawable = null;

		try {
			// get the application information.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName2(context), 0);

			Resources resources = packageManager.getResourcesForApplication(appInfo);

			Configuration tmpConfiguration = resources.getConfiguration();
			// Copies of the configuration and metrics are kept so the resources can be restored
			// after the icon loads.
			Configuration currentConfiguration = new Configuration(tmpConfiguration);

			DisplayMetrics tmpMetrics = resources.getDisplayMetrics();
			DisplayMetrics currentMetrics = new DisplayMetrics();
			currentMetrics.setTo(tmpMetrics);

			// Changes the live metrics object to xhdpi so getDrawable picks the xhdpi icon
			// variant.
			tmpMetrics.densityDpi = DisplayMetrics.DENSITY_XHIGH;
			resources.updateConfiguration(tmpConfiguration, tmpMetrics);

			drawable = resources.getDrawable(appInfo.icon);

			// Puts back the saved configuration and metrics so later lookups on these resources do
			// not stay at xhdpi.
			resources.updateConfiguration(currentConfiguration, currentMetrics);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return drawable;
	}

	public static List getActivityNames(final Context context) {
		List result = new ArrayList();

		try {
			String packageName = getPackageName2(context);

			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

			// pi.activities is null when no activities are declared. The loop then throws, the
			// catch handles it, and the list comes back empty.
			ActivityInfo info[] = pi.activities;

			for (ActivityInfo activityInfo : info) {
				result.add(activityInfo.name);
			}
		} catch (Exception e) {
			// w/e
		}

		return result;
	}

	public static boolean hasActivity(final Context context, final Class clazz) {
		Intent i = new Intent(context, clazz);

		// MATCH_DEFAULT_ONLY counts only activities that can handle a default-category intent.
		return context.getPackageManager().queryIntentActivities(i,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	// indirectly check for permissions
	public static boolean hasPermission(final Context context, final String permission) {
		// Checks whether the manifest requests the permission, not whether it has been granted.
		return getRequestedPermissions(context).contains(permission);
	}
}
