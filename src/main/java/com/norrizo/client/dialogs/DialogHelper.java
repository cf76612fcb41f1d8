package com.norrizo.client.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.norrizo.client.louveredShutter.LouveredShutterInteractive;
import com.norrizo.client.louveredShutter.LouveredShutterScenario;
import com.norrizo.client.louveredShutter.dialogs.LouveredShutterInteractiveDialog;
import com.norrizo.client.louveredShutter.dialogs.LouveredShutterScenarioDialog;
import com.norrizo.client.somfy.dialogs.SomfyDialog;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.client.thermostat.dialog.ThermostatDialog;
import com.norrizo.data.UnitItem;

/**
 * Opens the unit control dialogs, one at a time, and closes the one that is open (hideDialog).
 * A dialog opened with "withAction" sends the chosen value as a local broadcast; one opened with an
 * ActionListener hands it to the listener.
 */
public class DialogHelper {

    private static DialogHelper instance = null;

    private Dialog currentDialog = null;

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void hideDialog() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
    }

    private void setCurrentDialog(Dialog dialog) {
        hideDialog();
        currentDialog = dialog;
    }

    private void showDialog(Dialog dialog) {
        setCurrentDialog(dialog);
        dialog.show();
    }

    public void showProgressBarDialog(ProgressDialog.StateHandler stateHandler, String message, String[] progressMessages, int[] progressDelay) {
        ProgressDialog.showProgressDialog(stateHandler, message, progressMessages, progressDelay);
    }

    public void showDimmerDialog(Context context, UnitItem unitItem, boolean withAction) {
        showDialog(new DimmerDialog(context, this, unitItem, withAction));
    }

    public void showDimmerDialog(Context context, UnitItem unitItem, BaseDialog.ActionListener actionListener) {
        showDialog(new DimmerDialog(context, this, unitItem, actionListener));
    }

    public void showTimerDelayDialog(Context context, UnitItem unitItem, boolean withAction) {
        showDialog(new TimerDelayDialog(context, this, unitItem, withAction));
    }

    public void showTimerDelayDialog(Context context, UnitItem unitItem, BaseDialog.ActionListener actionListener) {
        showDialog(new TimerDelayDialog(context, this, unitItem, actionListener));
    }

    public void showShutterDialog(Context context, UnitItem unitItem, boolean withAction) {
        showDialog(new ShutterDialog(context, this, unitItem, withAction));
    }

    public void showShutterDialog(Context context, UnitItem unitItem, BaseDialog.ActionListener actionListener) {
        showDialog(new ShutterDialog(context, this, unitItem, actionListener));
    }

    public void showLouveredShutterDialog(Context context, UnitItem unitItem) {
        showDialog(new LouveredShutterInteractiveDialog(context, this, new LouveredShutterInteractive(unitItem)));
    }

    public void showLouveredShutterScenarioDialog(Context context, UnitItem unitItem) {
        showDialog(new LouveredShutterScenarioDialog(context, this, new LouveredShutterScenario(unitItem)));
    }

    public void showLouveredShutterScenarioDialog(Context context, UnitItem unitItem, BaseDialog.ActionListener actionListener) {
        showDialog(new LouveredShutterScenarioDialog(context, this, new LouveredShutterScenario(unitItem), actionListener));
    }

    public void showSomfyInteractiveDialog(Context context, UnitItem unitItem, boolean performAction, boolean closeOnAction) {
        SomfyDialog dialog = new SomfyDialog(context, this, unitItem, performAction);
        dialog.setCloseOnAction(closeOnAction);
        showDialog(dialog);
    }

    public void showSomfyInteractiveDialog(Context context, UnitItem unitItem, boolean performAction, BaseDialog.ActionListener actionListener) {
        SomfyDialog dialog = new SomfyDialog(context, this, unitItem, performAction);
        // the listener is called when a choice closes the dialog
        dialog.setCloseOnAction(true);
        dialog.setActionListener(actionListener);
        showDialog(dialog);
    }

    /** Builds the thermostat dialog and makes it the current one; the caller shows it. */
    public ThermostatDialog showThermostatDialog(Context context, UnitItem unitItem, boolean performAction, BaseDialog.ActionListener actionListener) {
        ThermostatDialog dialog = new ThermostatDialog(context, this, new Thermostat(unitItem), performAction, actionListener);
        setCurrentDialog(dialog);
        return dialog;
    }

    public void showIRDeviceDialog(Context context, UnitItem unitItem, boolean withAction, boolean autoClose) {
        showDialog(new IRDeviceDialog(context, this, unitItem, withAction, autoClose));
    }

    public void showIRDeviceDialog(Context context, UnitItem unitItem, BaseDialog.ActionListener actionListener) {
        showDialog(new IRDeviceDialog(context, this, unitItem, actionListener));
    }
}
