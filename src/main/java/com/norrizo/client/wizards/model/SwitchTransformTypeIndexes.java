package com.norrizo.client.wizards.model;

/**
 * The configurations a paired unit can be given in the "new switch" wizard (SwitchTypeList).
 */
public class SwitchTransformTypeIndexes {
    public static final int TRIAC_TO_STANDARD = 0;
    public static final int TRIAC_TO_SCENARIO = 1;
    public static final int TRIAC_TO_DIMMER = 2;
    public static final int TRIAC_TO_TWO_WAY = 3;
    public static final int TRIAC_TO_TIMED = 4;
    public static final int TRIAC_TO_DELAYED = 5;
    public static final int RELAY_TO_STANDARD = 6;
    public static final int RELAY_TO_SCENARIO = 7;
    public static final int RELAY_TO_TWO_WAY = 8;
    public static final int RELAY_TO_DELAYED = 9;
    public static final int TO_TIMED_SWITCH = 10;
    public static final int TO_PHYSICAL_TWO_WAY = 11;
    public static final int TO_BOILER = 12;
    public static final int TO_BOILER_TAIMED = 13;
    public static final int TO_STANDARD_SOCKET = 14;
    public static final int TO_DIMMER_SOCKET = 15;
    public static final int TO_TIMED_SOCKET = 16;
    public static final int TO_SHUTTER = 17;
    public static final int TO_LOUVERED_SHUTTER = 18;
    public static final int TO_THERMOSTAT = 19;
    public static final int TO_VIRTUAL = 20;
    public static final int TO_GROUP = 21;
    public static final int STAMP_TO_SCENARIO = 22;
    public static final int STAMP_TO_TWOWAY = 23;
}
