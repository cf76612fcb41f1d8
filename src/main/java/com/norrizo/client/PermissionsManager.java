/*
 * Startup permission helper. checkPermissions requests, under STARTUP_PERMISSIONS_REQUEST_ID,
 * every listed permission that is not yet granted. handlePermissionsResults is fed the activity's
 * result callback and reports whether that request was granted in full.
 */
package com.norrizo.client;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.vallerix.logger.OrLogger;

import java.util.ArrayList;

public class PermissionsManager {
    /**
     * Checked in this order; all missing permissions go into a single request.
     */
    final static String[] permissionsList = new String[]{
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA };
    public final static int STARTUP_PERMISSIONS_REQUEST_ID = 1234;

    /**
     * Requests the needed permissions that are not granted yet,
     * returns true if a request was made.
     */
    public static boolean checkPermissions(Activity activity) {
        // Any exception is printed and leads to false, the same result as when nothing is missing.
        try {
            ArrayList<String> permissionsToRequest = new ArrayList<>();

            for (String p : permissionsList) {
                if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }

            if (!permissionsToRequest.isEmpty()) {
                // The request is asynchronous; its outcome arrives later through the activity's
                // permission callback, carrying this request code.
                ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), STARTUP_PERMISSIONS_REQUEST_ID);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Analyse results of permissions request
     */
    public static boolean handlePermissionsResults(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code returns false.
        switch (requestCode) {
            case PermissionsManager.STARTUP_PERMISSIONS_REQUEST_ID:
                OrLogger.debug(Globals.gson.toJson(permissions));
                OrLogger.debug(Globals.gson.toJson(grantResults));
                // Every result must be granted: [granted, denied] returns false, and an empty
                // result array returns true.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
        }
        return false;
    }
}
