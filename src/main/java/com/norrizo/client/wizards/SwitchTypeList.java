/*
 * Builds the list of type choices a wizard offers for one hardware category, picked by the
 * selector key given to the constructor. get() matches that key against the public *_KEY constants
 * and adds one SwitchType per option, each carrying a title, a hint, an integer, a
 * SwitchTransformTypeIndexes value and help text, most of them read from string resources through
 * the stored Context. Some options are added only when the given UnitItem reports support, and for
 * louvered shutters only when the CU version does as well. A key that matches no case yields an
 * empty list.
 */
package com.norrizo.client.wizards;

import android.content.Context;

import com.norrizo.client.CuVersion;
import com.norrizo.client.R;
import com.norrizo.client.wizards.model.SwitchTransformTypeIndexes;
import com.norrizo.client.wizards.model.SwitchType;
import com.norrizo.data.UnitItem;

import java.util.ArrayList;
import java.util.List;

public class SwitchTypeList {
    /**
     * Selector keys accepted by the constructor; each names one case in get().
     */
    public static final String TWO_WAY_PHYSICAL_KEY = "TWO_WAY_PHYSICAL";
    public static final String RELAY_KEY = "RELAY";
    public static final String TRIAC_KEY = "TRIAC";
    public static final String BOILER_KEY = "BOILER";
    public static final String SOCKET_KEY = "SOCKET";
    public static final String SHUTTER_KEY = "SHUTTER";
    public static final String THERMOSTAT_KEY = "THERMOSTAT";
    public static final String VIRTUAL_KEY = "VIRTUAL";
    public static final String STAMP_KEY = "STAMP";
    /**
     * Chosen category key; it is read only when get() runs.
     */
    private String switchTypeSelector = "";
    private Context mContext;
    /**
     * Unit whose support flags decide whether the timed and louvered options are offered; the
     * TRIAC, SOCKET and SHUTTER cases call it, so it must be non-null for those keys.
     */
    private UnitItem unitItem;
    public SwitchTypeList(Context context, String objStr, UnitItem unitItem) {
        switchTypeSelector = objStr;
        mContext = context;
        this.unitItem = unitItem;
    }

    /**
     * Resolves a string resource through the stored context, so the context must be non-null
     * whenever get() reaches a resource-backed option.
     */
    private String getString(int resId) {
        return mContext.getString(resId);
    }
    /**
     * Returns a new list on each call, in the fixed order the options are added below.
     */
    public List<SwitchType> get() {
        List<SwitchType> items = new ArrayList<SwitchType>();
        // A switch on a String calls hashCode on it, so a null selector throws a
        // NullPointerException here.
        switch (switchTypeSelector) {
            // A two-way physical unit gets a single option, the one that turns it into a physical
            // two-way switch.
            case SwitchTypeList.TWO_WAY_PHYSICAL_KEY:
                items.add(new SwitchType(getString(R.string.type_twoway_switch),
                        getString(R.string.type_hint_twoway_switch), 1, SwitchTransformTypeIndexes.TO_PHYSICAL_TWO_WAY,
                        getString(R.string.type_help_twoway_switch)));
                break;
            // A triac offers standard, scenario, dimmer and two-way options, plus a fifth timed
            // option only when the unit supports timing; the break inside the braces still ends
            // the whole switch.
            case SwitchTypeList.TRIAC_KEY:
                {
                    items.add(new SwitchType(getString(R.string.type_standard_switch),
                            getString(R.string.type_hint_standard_switch),  0, SwitchTransformTypeIndexes.TRIAC_TO_STANDARD, getString(R.string.type_help_standard_switch)));
                    items.add(new SwitchType(getString(R.string.type_scenario_switch),
                            getString(R.string.type_hint_scenario_switch), 1, SwitchTransformTypeIndexes.TRIAC_TO_SCENARIO, getString(R.string.type_help_scenario_switch)));
                    items.add(new SwitchType(getString(R.string.type_dimmer_switch),
                            getString(R.string.type_hint_dimmer_switch), 4,  SwitchTransformTypeIndexes.TRIAC_TO_DIMMER, getString(R.string.type_help_dimmer_switch)));
                    items.add(new SwitchType(getString(R.string.type_twoway_switch),
                            getString(R.string.type_hint_twoway_switch), 0, SwitchTransformTypeIndexes.TRIAC_TO_TWO_WAY,
                            getString(R.string.type_help_twoway_switch)));
                    if (unitItem.isTimedSupported()) {
                        items.add(new SwitchType(getString(R.string.type_timed_switch),
                                getString(R.string.type_hint_timed_switch), 2, SwitchTransformTypeIndexes.TO_TIMED_SWITCH, getString(R.string.type_help_timed_socket)));
                    }
                            break;
                }
            // A relay offers the same standard, scenario and two-way set as a triac, but without
            // dimmer or timed options.
            case SwitchTypeList.RELAY_KEY:
                    items.add(new SwitchType(getString(R.string.type_standard_relay),
                            getString(R.string.type_hint_standard_relay),  0, SwitchTransformTypeIndexes.RELAY_TO_STANDARD, getString(R.string.type_help_standard_relay)));
                    items.add(new SwitchType(getString(R.string.type_scenario_relay),
                            getString(R.string.type_hint_scenario_relay), 1, SwitchTransformTypeIndexes.RELAY_TO_SCENARIO, getString(R.string.type_help_scenario_relay)));
                    items.add(new SwitchType(getString(R.string.type_twoway_relay),
                            getString(R.string.type_hint_twoway_relay), 0, SwitchTransformTypeIndexes.RELAY_TO_TWO_WAY,
                            getString(R.string.type_help_twoway_relay)));
                break;
            // The boiler hint and help texts are fixed literals here and are not read from
            // resources through getString.
            case SwitchTypeList.BOILER_KEY:
                items.add(new SwitchType(getString(R.string.power_conf_type), "Power switch hint", 0, SwitchTransformTypeIndexes.TO_BOILER, "Help"));
                items.add(new SwitchType(getString(R.string.timed_boiler_conf_type), "Boiler switch hint", 2, SwitchTransformTypeIndexes.TO_BOILER_TAIMED, "Help"));

                break;
            case SwitchTypeList.SOCKET_KEY:
                items.add(new SwitchType(getString(R.string.type_standard_socket),
                        getString(R.string.type_hint_standard_socket),  0, SwitchTransformTypeIndexes.TO_STANDARD_SOCKET, getString(R.string.type_help_standard_socket)));
                items.add(new SwitchType(getString(R.string.type_dimmer_socket),
                        getString(R.string.type_hint_dimmer_socket), 4,  SwitchTransformTypeIndexes.TO_DIMMER_SOCKET, getString(R.string.type_help_dimmer_socket)));

                // The timed socket is offered only when the unit supports timing, so a socket
                // lists either two or three options.
                if (unitItem.isTimedSupported() ) {
                            items.add(new SwitchType(getString(R.string.type_timed_socket),
                                    getString(R.string.type_hint_timed_socket), 2, SwitchTransformTypeIndexes.TO_TIMED_SOCKET, getString(R.string.type_help_timed_socket)));
                 }

                break;
            case SwitchTypeList.SHUTTER_KEY:
                items.add(new SwitchType(getString(R.string.type_standard_shutter),
                        getString(R.string.type_hint_standard_shutter), 5, SwitchTransformTypeIndexes.TO_SHUTTER, getString(R.string.type_help_standard_shutter)));
                // Without braces this condition guards only the next add; the louvered option
                // needs both the unit and the CU to support it, so a shutter lists one or two
                // options.
                if(unitItem.isLouveredShutterSupported() && CuVersion.isCuSupportLouvered())
                items.add(new SwitchType(getString(R.string.type_louvered_shutter),
                        getString(R.string.type_hint_louvered_shutter), 5, SwitchTransformTypeIndexes.TO_LOUVERED_SHUTTER, getString(R.string.type_help_louvered_shutter)));

                break;
            case SwitchTypeList.THERMOSTAT_KEY:
                items.add(new SwitchType(getString(R.string.type_thermostat),
                        getString(R.string.type_hint_thermostat), 7, SwitchTransformTypeIndexes.TO_THERMOSTAT, getString(R.string.type_help_thermostat)));
                break;
            // A virtual unit offers a regular scenario and a group scenario.
            case SwitchTypeList.VIRTUAL_KEY:
                items.add(new SwitchType(getString(R.string.type_regular_scenario), getString(R.string.type_hint_regular_scenario), 1, SwitchTransformTypeIndexes.TO_VIRTUAL, getString(R.string.type_help_regular_scenario)));
                items.add(new SwitchType(getString(R.string.type_group_scenario), getString(R.string.type_hint_group_scenario), 1, SwitchTransformTypeIndexes.TO_GROUP, getString(R.string.type_help_group_scenario)));

                break;
            // A stamp offers a scenario and a two-way option.
            case SwitchTypeList.STAMP_KEY:
                items.add(new SwitchType(getString(R.string.type_scenario_stamp), getString(R.string.type_hint_scenario_stamp), 1, SwitchTransformTypeIndexes.STAMP_TO_SCENARIO, getString(R.string.type_help_scenario_stamp)));
                items.add(new SwitchType(getString(R.string.type_twoway_stamp), getString(R.string.type_hint_twoway_stamp), 1, SwitchTransformTypeIndexes.STAMP_TO_TWOWAY, getString(R.string.type_help_twoway_stamp)));
                break;
        }

        // The list is empty when the selector matched none of the keys.
        return items;
    }
}
