/*
 * Reports whether write-external-storage permission is held, checking only on API 23 and up.
 */
package com.lanviza.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lanviza.Constants;

public class PermissionUtils {

	public static boolean hasWriteExternalStoragePermission(final Activity activity) {
		// runtime permissions are checked from API level 23 on
		if (Build.VERSION.SDK_INT > 22) { // 23==M
			// Below API 23 the method returns true without checking, since permissions are granted
			// at install time there.
			int success = activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (PackageManager.PERMISSION_DENIED == success) {
				Log.d(Constants.TAG, "no write_external_storage");
				return false;
			}
		}

		return true;
	}
}
