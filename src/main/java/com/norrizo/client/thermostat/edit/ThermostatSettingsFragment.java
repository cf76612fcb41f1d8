/*
 * Shows a thermostat's unit and mode switches and saves each change as soon as it is made. The
 * caller must call setThermostat before the view is created, because onCreateView reads the
 * thermostat right away. onCreateView inflates the layout, copies the thermostat's current flags
 * into the switches, and only then attaches listeners. Each listener sets the matching flag on the
 * thermostat and passes the thermostat's UnitItem to UnitItemService.updateUnitItem.
 */
package com.norrizo.client.thermostat.edit;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.norrizo.client.R;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.client.unitItem.UnitItemService;
import com.norrizo.data.UnitItem;

public class ThermostatSettingsFragment extends Fragment {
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

        unitItem = thermostat.getUnitItem();

        // The initial states are set before any listener is attached, so filling the switches does
        // not trigger a save. If the order were reversed, each switch whose state changed here
        // would send an update.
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

    /**
     * The id must name a Switch in the thermostat_settings layout, or the cast fails. rootView
     * must already be inflated.
     */
    private void setChecked(int id, boolean checked) {
        ((Switch) rootView.findViewById(id)).setChecked(checked);
    }

    private void setupInteractiveEvents() {
        Switch selectCelsiusSwitch = (Switch) rootView.findViewById(R.id.select_celsius_switch);
        // Here b is the switch's new checked state. The flag is changed first, so the UnitItem
        // that is saved already holds it. For example, turning the fan switch off calls
        // setEnableFan(false) and then updateUnitItem.
        selectCelsiusSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            thermostat.setCelsius(b);
            UnitItemService.updateUnitItem(thermostat.getUnitItem());
        });

        Switch enableCoolSwitch = (Switch) rootView.findViewById(R.id.enable_cool_switch);
        enableCoolSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            thermostat.setEnableCool(b);
            UnitItemService.updateUnitItem(thermostat.getUnitItem());
        });

        Switch enableHeatSwitch = (Switch) rootView.findViewById(R.id.enable_heat_switch);
        enableHeatSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            thermostat.setEnableHeat(b);
            UnitItemService.updateUnitItem(thermostat.getUnitItem());
        });

        Switch enableFanSwitch = (Switch) rootView.findViewById(R.id.enable_fan_switch);
        enableFanSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            thermostat.setEnableFan(b);
            UnitItemService.updateUnitItem(thermostat.getUnitItem());
        });
    }
}
