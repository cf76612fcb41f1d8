/*
 * Dismisses dialogs without throwing, and builds alert and progress dialogs themed by API level.
 */
package com.lanviza.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

public class DialogUtils {

	public static void dismissDialog(final DialogInterface dialog) {
		if (null != dialog) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// it is possible that we are trying to dismiss a dialog that
				// was already dismissed
			}
		}
	}

	public static AlertDialog.Builder createAlertDialogBuilder(final Context context) {
		// API 14 and up get DeviceDefault, API 11 to 13 get Holo, and older versions get the base
		// dialog theme.
		if (Build.VERSION.SDK_INT >= 14) {
			return new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog));
		}

		if (Build.VERSION.SDK_INT >= 11) {
			return new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		}

		return new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Dialog));
	}

	/**
	 * Uses the same theme ladder as createAlertDialogBuilder.
	 */
	public static ProgressDialog createProgressDialog(final Context context) {
		if (Build.VERSION.SDK_INT >= 14) {
			return new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog));
		}

		if (Build.VERSION.SDK_INT >= 11) {
			return new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		}

		return new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Dialog));
	}
}
