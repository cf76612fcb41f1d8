/*
 * This wizard step uses the same four thermostat switches, but toggling them only changes the
 * in-memory Thermostat. Nothing is saved until the user presses next and completes the thermostat
 * dialog. The next button first checks areAllModesOff and, if it is true, shows a long toast and
 * stays on this step. Otherwise it opens the thermostat dialog for the cached UnitItem. When the
 * dialog's callback runs, the item is saved through UnitItemService, and 200 ms later the wizard
 * moves on to SwitchSetupCompleteFragment. setThermostat must be called before onCreateView.
 */
package com.norrizo.client.thermostat.wizard;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.client.thermostat.dialog.ThermostatDialog;
import com.norrizo.client.unitItem.UnitItemService;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.addswitch.SwitchSetupCompleteFragment;
import com.norrizo.data.UnitItem;

public class ThermostatSettingsWizardFragment extends BaseWizardFragment {
    protected View rootView = null;
    Thermostat thermostat = null;

    private UnitItem unitItem = null;

    public void setThermostat(Thermostat thermostat) {
        this.thermostat = thermostat;
        setRetainInstance(true); // the thermostat is kept only here: the fragment outlives its activity's recreation
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.thermostat_settings, container, false);

        // This cached item is the one passed to the thermostat dialog when next is pressed.
        unitItem = thermostat.getUnitItem();

        // The switches are filled before listeners are attached, so these initial states do not
        // call the thermostat setters a second time.
        updateView();

        setupInteractiveEvents();
        return rootView;
    }

    private void updateView() {
        setChecked(R.id.select_celsius_switch, thermostat.isCelsius());
        setChecked(R.id.enable_cool_switch, thermostat.isEnableCool());
        setChecked(R.id.enable_heat_switch, thermostat.isEnableHeat());
        setChecked(R.id.enable_fan_switch, thermostat.isEnableFan());
    }

    private void setChecked(int id, boolean checked) {
        ((Switch) rootView.findViewById(id)).setChecked(checked);
    }

    private void setupInteractiveEvents() {
        Switch selectCelsiusSwitch = (Switch) rootView.findViewById(R.id.select_celsius_switch);
        // Unlike the settings screen, these listeners never save. A change is saved only through
        // the dialog callback in openThermostatDialog.
        selectCelsiusSwitch.setOnCheckedChangeListener((compoundButton, b) -> thermostat.setCelsius(b));

        Switch enableCoolSwitch = (Switch) rootView.findViewById(R.id.enable_cool_switch);
        enableCoolSwitch.setOnCheckedChangeListener((compoundButton, b) -> thermostat.setEnableCool(b));

        Switch enableHeatSwitch = (Switch) rootView.findViewById(R.id.enable_heat_switch);
        enableHeatSwitch.setOnCheckedChangeListener((compoundButton, b) -> thermostat.setEnableHeat(b));

        Switch enableFanSwitch = (Switch) rootView.findViewById(R.id.enable_fan_switch);
        enableFanSwitch.setOnCheckedChangeListener((compoundButton, b) -> thermostat.setEnableFan(b));

        rootView.findViewById(R.id.nextButton).setOnClickListener(view -> {
            openThermostatDialog();
        });
    }

    private void openThermostatDialog() {
        // If every mode is off, the wizard does not advance and the dialog is not opened.
        if (thermostat.areAllModesOff()) {
            Toast.makeText(rootView.getContext(), R.string.thermostat_invalid_settings, Toast.LENGTH_LONG).show();
        } else {
            // The lambda parameter hides the unitItem field, so the item saved is the one the
            // dialog hands back.
            ThermostatDialog dialog = DialogHelper.getInstance().showThermostatDialog(rootView.getContext(), unitItem, false, (unitItem) -> {
                UnitItemService.updateUnitItem(unitItem);

                SwitchSetupCompleteFragment fragment = new SwitchSetupCompleteFragment();
                // The Handler is bound to the looper of the thread running this callback.
                // forwardToFragment therefore runs on that thread after a 200 ms delay.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    forwardToFragment(fragment);
                }, 200);
            });
            // This option is set before show, so it is already in effect when the dialog appears.
            dialog.setCloseOnTurnOff(false);
            dialog.show();
        }
    }
}
