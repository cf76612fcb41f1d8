package com.norrizo.client.wizards.model;

import com.norrizo.client.NorriZoApp;
import com.norrizo.client.wizards.SwitchTypeList;
import com.norrizo.data.EndUnitType;

/**
 * Picks the SwitchTypeList key of the unit being added (NorriZoApp.app.switchForAction) from its hardware.
 */
public class SwitchForActionTypeSelector {

    public static String getType() {
        EndUnitType.HardwareType hardwareType = NorriZoApp.app.switchForAction.getHardwareType();
        if (hardwareType == null) {
            return "";
        }
        switch (hardwareType) {
            case TRIAC:
                return SwitchTypeList.TRIAC_KEY;
            case RELAY:
                return SwitchTypeList.RELAY_KEY;
            case BOILER:
                return SwitchTypeList.BOILER_KEY;
            case SOCKET:
            case SOCKET_IR:
                return SwitchTypeList.SOCKET_KEY;
            case SHUTTER:
            case DUAL_SHUTTER:
                return SwitchTypeList.SHUTTER_KEY;
            case THERMOSTAT:
                return SwitchTypeList.THERMOSTAT_KEY;
            case STAMP:
                return SwitchTypeList.STAMP_KEY;
            case TWO_WAY_PHYSICAL:
                return SwitchTypeList.TWO_WAY_PHYSICAL_KEY;
            case VIRTUAL:
                return SwitchTypeList.VIRTUAL_KEY;
            default:
                return "";
        }
    }

    /** The help screen explains the same types as the type list. */
    public static String getHelpType() {
        return getType();
    }
}
