/*
 * Broadcast receiver that turns dialog results into central-unit requests for MainActivity,
 * choosing the action by the "sb-source" extra. Unit dialogs send a UnitItem whose id, type and
 * value become a UnitItemOperation. The PIN code dialog sends a BroadCastMessage whose text
 * selects a format, a PIN change or a time sync. An "Error:Forbidden" source shows the
 * access-forbidden dialog. CuInterface replies may arrive on another thread, so view work is
 * posted with runOnUiThread.
 */
package com.norrizo.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.menu.settings.SettingsFragment;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.BroadCastMessage;
import com.norrizo.data.UnitItem;

class MainActivityMessageReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainActivityMessageReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // msgSource is dereferenced next, so every broadcast reaching this receiver must carry
        // "sb-source"; the source names are matched ignoring case.
        String msgSource = intent.getStringExtra("sb-source");
        Log.d("***", "message->" + msgSource);
        if (msgSource.equalsIgnoreCase("TimerDelayDialog")
                || msgSource.equalsIgnoreCase("IRDeviceDialog")
                || msgSource.equalsIgnoreCase("ShutterDialog")
                || msgSource.equalsIgnoreCase("DimmerDialog")) {

            Parcelable p = intent.getParcelableExtra("sb-param");
            if (p == null) {
                return;
            }
            // For these sources, Parcelable types other than UnitItem are ignored.
            if (p instanceof UnitItem) {

                UnitItem ui = (UnitItem) p;

                UnitItemOperation uio = new UnitItemOperation();
                uio.unitId = ui.unitId;
                uio.type = ui.type;
                uio.newState = ui.value;
                // Sent with no response handler, so the result is not reported back here.
                CuInterface.performUnitOperation(uio, null);
            }
        } else if (msgSource.equalsIgnoreCase("PINCodeDialog")) {
            Parcelable p = intent.getParcelableExtra("sb-param");
            if (p == null) {
                return;
            } else {
                // Cast without a type check; this source is expected to send a BroadCastMessage.
                BroadCastMessage message = (BroadCastMessage) p;

                if (message.message.equalsIgnoreCase("format")) {
                    CuInterface.formatCentralUnit(new CuResponseHandler() {
                        @Override
                        public void onReceive(Object response, boolean isError) {
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    if (!isError) {

                                        // Written with commit, which is synchronous, so the flag
                                        // is stored before the restart that follows the progress
                                        // dialog.
                                        activity.getSharedPreferences("com.norrizo.client.TMP", 0).edit().putBoolean("AFTER_RESET", true).commit();

                                        // Removes the stored user credentials and the remembered
                                        // central-unit address.
                                        Globals.currentCentralUnit.deleteUserInfoSecured(activity);

                                        // Forget cu info from cache
                                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                                        prefs.edit().remove("selected_cu_ip").apply();

                                        // The dialog gets one message with one progress stage of
                                        // 90; FormatProgressStateHandler restarts the app when the
                                        // dialog's action ends.
                                        String[] messages = new String[1];
                                        messages[0] = "Working...";

                                        int[] progressStages = new int[1];
                                        progressStages[0] = 90;
                                        DialogHelper.getInstance().showProgressBarDialog(new FormatProgressStateHandler(MainActivityMessageReceiver.this), activity.getString(R.string.format_cu_message), messages, progressStages);
                                    } else {
                                        // On failure, the current fragment's progress indicator is
                                        // hidden, but only if that fragment is a
                                        // BaseSlideAnimatedFragment.
                                        if (activity.currentMainFragment != null && activity.currentMainFragment instanceof BaseSlideAnimatedFragment) {
                                            ((BaseSlideAnimatedFragment) activity.currentMainFragment).hideProgress();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else if (message.message.startsWith("new_pin_code:")) {
                    // Precondition: the current main fragment is a SettingsFragment; otherwise
                    // this cast throws ClassCastException.
                    SettingsFragment f = (SettingsFragment) activity.currentMainFragment;
                    f.showProgress();
                    // Takes the text between the first and second colon: "new_pin_code:1234" gives
                    // "1234", while "new_pin_code:12:34" gives only "12".
                    String newCode = message.message.split("[:]")[1];
                    CuInterface.definePINCode(newCode, (response, isError) -> {

                        if (!isError) {
                            Globals.PIN_CODE = newCode;
                        }
                        // Shows Globals.PIN_CODE, which holds the new code on success and the
                        // previous code on error.
                        activity.runOnUiThread(() -> f.setPinCodeMessage("PIN Code [" + Globals.PIN_CODE + "]"));
                        f.hideProgress();
                    });
                } else if (message.message.equalsIgnoreCase("sync_time")) {
                    activity.syncTime();
                }
            }
        } else if (msgSource.equalsIgnoreCase("Error:Forbidden")) {

            activity.showAccessForbiddenDialog();
        }
    }
}
