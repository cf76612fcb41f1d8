/*
 * Lists the end-unit types. Each constant joins a numeric code with its physical hardware, the
 * function it is configured for and a module number. Codes are sparse and out of order, so a code
 * is turned into a constant through a map filled once at class load, and hardware, configuration
 * and module are turned back into a constant by a linear search. changeConfiguration uses that
 * search to change a unit's function while keeping its hardware and module, and gives null where
 * no such combination is listed.
 */
package com.norrizo.data;

import java.util.HashMap;

public enum EndUnitType {
    /**
     * On multi-channel hardware, modules 1 to 3 pick the channel; CuData.getUnitItemHash adds this
     * number to unitId * 256.
     */
    SWITCH_TRIAC1(1, HardwareType.TRIAC, ConfiguredType.SWITCH, 1),
    SWITCH_TRIAC2(2, HardwareType.TRIAC, ConfiguredType.SWITCH, 2),
    SWITCH_TRIAC3(3, HardwareType.TRIAC, ConfiguredType.SWITCH, 3),

    LOGIC_TRIAC1(4, HardwareType.TRIAC, ConfiguredType.LOGIC, 1),
    LOGIC_TRIAC2(5, HardwareType.TRIAC, ConfiguredType.LOGIC, 2),
    LOGIC_TRIAC3(6, HardwareType.TRIAC, ConfiguredType.LOGIC, 3),

    TWO_WAY_TRIAC1(7, HardwareType.TRIAC, ConfiguredType.TWO_WAY, 1),
    TWO_WAY_TRIAC2(8, HardwareType.TRIAC, ConfiguredType.TWO_WAY, 2),
    TWO_WAY_TRIAC3(9, HardwareType.TRIAC, ConfiguredType.TWO_WAY, 3),

    DIMMER_TRIAC1(10, HardwareType.TRIAC, ConfiguredType.DIMMER, 1),
    DIMMER_TRIAC2(11, HardwareType.TRIAC, ConfiguredType.DIMMER, 2),
    DIMMER_TRIAC3(12, HardwareType.TRIAC, ConfiguredType.DIMMER, 3),

    TIMED_TRIAC1(25, HardwareType.TRIAC, ConfiguredType.TIMED_SWITCH, 1),
    TIMED_TRIAC2(26, HardwareType.TRIAC, ConfiguredType.TIMED_SWITCH, 2),
    TIMED_TRIAC3(27, HardwareType.TRIAC, ConfiguredType.TIMED_SWITCH, 3),

    TWO_WAY_PHYSICAL1(17, HardwareType.TWO_WAY_PHYSICAL, ConfiguredType.TWO_WAY_PHYSICAL, 1),
    TWO_WAY_PHYSICAL2(18, HardwareType.TWO_WAY_PHYSICAL, ConfiguredType.TWO_WAY_PHYSICAL, 2),
    TWO_WAY_PHYSICAL3(19, HardwareType.TWO_WAY_PHYSICAL, ConfiguredType.TWO_WAY_PHYSICAL, 3),

    SWITCH_RELAY1(13, HardwareType.RELAY, ConfiguredType.SWITCH, 1),
    SWITCH_RELAY2(14, HardwareType.RELAY, ConfiguredType.SWITCH, 2),
    SWITCH_RELAY3(15, HardwareType.RELAY, ConfiguredType.SWITCH, 3),

    LOGIC_RELAY1(28, HardwareType.RELAY, ConfiguredType.LOGIC, 1),
    LOGIC_RELAY2(29, HardwareType.RELAY, ConfiguredType.LOGIC, 2),
    LOGIC_RELAY3(30, HardwareType.RELAY, ConfiguredType.LOGIC, 3),

    TWO_WAY_RELAY1(31, HardwareType.RELAY, ConfiguredType.TWO_WAY, 1),
    TWO_WAY_RELAY2(32, HardwareType.RELAY, ConfiguredType.TWO_WAY, 2),
    TWO_WAY_RELAY3(33, HardwareType.RELAY, ConfiguredType.TWO_WAY, 3),

    /**
     * Socket hardware has a single module, so every socket type uses module 1. Plain and IR
     * sockets differ only in hardware type.
     */
    SOCKET(20, HardwareType.SOCKET, ConfiguredType.SWITCH, 1),
    SOCKET_DIMMER(21, HardwareType.SOCKET, ConfiguredType.DIMMER, 1),
    TIMED_SOCKET(47, HardwareType.SOCKET, ConfiguredType.TIMED_SWITCH, 1),
    SOCKET_IR(48, HardwareType.SOCKET_IR, ConfiguredType.SWITCH, 1),
    SOCKET_IR_DIMMER(49, HardwareType.SOCKET_IR, ConfiguredType.DIMMER, 1),
    TIMED_SOCKET_IR(50, HardwareType.SOCKET_IR, ConfiguredType.TIMED_SWITCH, 1),

    STAMP1(22, HardwareType.STAMP, ConfiguredType.STAMP, 1),
    STAMP2(23, HardwareType.STAMP, ConfiguredType.STAMP, 2),
    STAMP3(24, HardwareType.STAMP, ConfiguredType.STAMP, 3),


    SHUTTER_SAFE(34, HardwareType.SHUTTER, ConfiguredType.SHUTTER_SAFE, 1),

    // Shutter Mode
    SHUTTER(16, HardwareType.SHUTTER, ConfiguredType.SHUTTER, 1),
    /**
     * DUAL_SHUTTER hardware carries two shutters, told apart by modules 1 and 2.
     */
    SHUTTER_1PLACE1(37, HardwareType.DUAL_SHUTTER, ConfiguredType.SHUTTER, 1),
    SHUTTER_1PLACE2(38, HardwareType.DUAL_SHUTTER, ConfiguredType.SHUTTER, 2),

    LOUVERED_SHUTTER(52, HardwareType.SHUTTER, ConfiguredType.LOUVERED_SHUTTER, 1),
    LOUVERED_SHUTTER_1PLACE1(53, HardwareType.DUAL_SHUTTER, ConfiguredType.LOUVERED_SHUTTER, 1),
    LOUVERED_SHUTTER_1PLACE2(54, HardwareType.DUAL_SHUTTER, ConfiguredType.LOUVERED_SHUTTER, 2),

    SOMFY(51, HardwareType.SOMFY, ConfiguredType.SOMFY, 1),

    BOILER_TIMED(35, HardwareType.BOILER, ConfiguredType.BOILER_TIMED, 1),
    BOILER_SWITCH(36, HardwareType.BOILER, ConfiguredType.SWITCH, 1),

    THERMOSTAT(39, HardwareType.THERMOSTAT, ConfiguredType.THERMOSTAT, 1),

    TIMED_RELAY1(40, HardwareType.RELAY, ConfiguredType.TIMED_SWITCH, 1),
    TIMED_RELAY2(41, HardwareType.RELAY, ConfiguredType.TIMED_SWITCH, 2),
    TIMED_RELAY3(42, HardwareType.RELAY, ConfiguredType.TIMED_SWITCH, 3),

    IRRIGATION1(43, HardwareType.IRRIGATION, ConfiguredType.TIMED_SWITCH, 1),
    IRRIGATION2(44, HardwareType.IRRIGATION, ConfiguredType.TIMED_SWITCH, 2),
    IRRIGATION3(45, HardwareType.IRRIGATION, ConfiguredType.TIMED_SWITCH, 3),
    REPEATER(46, HardwareType.REPEATER, ConfiguredType.REPEATER, 1),

    /**
     * Virtual types use module 0 and codes above 255, which do not fit in a byte; see
     * getByteValue.
     */
    VIRTUAL_LOGIC(300, HardwareType.VIRTUAL, ConfiguredType.LOGIC, 0),
    VIRTUAL_SWITCH(301, HardwareType.VIRTUAL, ConfiguredType.TWO_WAY, 0),
    VIRTUAL_LOCK(302, HardwareType.VIRTUAL, ConfiguredType.LOCK_SCENARIO, 0),
    VIRTUAL_IR_DEVICE(303, HardwareType.VIRTUAL, ConfiguredType.IR_DEVICE, 0),
    VIRTUAL_CAMERA(304, HardwareType.VIRTUAL, ConfiguredType.CAMERA, 0);

    public enum HardwareType {

        TRIAC,
        RELAY,
        STAMP,
        SHUTTER,
        DUAL_SHUTTER,
        BOILER,
        SOCKET,
        SOCKET_IR,
        TWO_WAY_PHYSICAL,
        REPEATER,
        IRRIGATION,
        VIRTUAL,
        THERMOSTAT,
        SOMFY;


    }

    // This is the type of the module - i.e. switch/two way etc- including virtual types.
    public enum ConfiguredType {
        /**
         * The trailing numbers equal each constant's ordinal, so inserting a constant ahead of
         * others shifts them.
         */
        SWITCH,//0
        LOGIC,//1
        TWO_WAY,//2
        TWO_WAY_PHYSICAL,
        DIMMER,//4
        TIMED_SWITCH,//5
        STAMP,//6
        SHUTTER,//7
        SHUTTER_SAFE,//8
        BOILER_TIMED,//9
        REPEATER,
        LOCK_SCENARIO,
        IR_DEVICE,
        LOUVERED_SHUTTER,
        THERMOSTAT,
        CAMERA,
        SOMFY,
        UNDEFINED,
    }

    private final int value;
    private final HardwareType hardwareType;
    private final ConfiguredType configuredType;
    private final int module;
    /**
     * Filled in the static block because an enum constructor may not read non-constant static
     * fields. Each code appears once, so no entry is overwritten.
     */
    private static final HashMap<Integer, EndUnitType> valueToTypeMap = new HashMap<>();


    EndUnitType(int value, HardwareType hardwareType, ConfiguredType configuredType, int module) {
        this.value = value;
        this.hardwareType = hardwareType;
        this.configuredType = configuredType;
        this.module = module;
    }

    public int getValue() {
        return value;
    }

    /**
     * Keeps the low 8 bits. Codes up to 255 pass unchanged, while VIRTUAL_LOGIC's 300 becomes 44,
     * the same byte as IRRIGATION2.
     */
    public byte getByteValue() {
        return (byte) (value & 0xFF);
    }

    public HardwareType getHardwareType() {
        return this.hardwareType;
    }

    public ConfiguredType getConfiguredType() {
        return this.configuredType;
    }

    public int getModule() {
        return this.module;
    }

    static {
        for (EndUnitType type : EndUnitType.values()) {
            valueToTypeMap.put(type.value, type);
        }
    }

    /**
     * Returns null for a code with no constant; CuData.getUnitItemHash turns that null into key 0.
     */
    public static EndUnitType getEnumFromValue(int value) {
        return valueToTypeMap.get(value);
    }

    public static EndUnitType getEndUnitType(HardwareType hardwareType, ConfiguredType configuredType, int module) {
        for (EndUnitType unitType : EndUnitType.values()) {
            if ((unitType.hardwareType == hardwareType) && (unitType.configuredType == configuredType) && (unitType.module == module))
                return unitType;
        }
        return null;
    }

    /**
     * For example, SWITCH_TRIAC2 with DIMMER gives DIMMER_TRIAC2 (code 11), while SOCKET with
     * LOGIC gives null because no socket type is configured as LOGIC.
     */
    public EndUnitType changeConfiguration(ConfiguredType newConfiguration) {
        return EndUnitType.getEndUnitType(this.hardwareType, newConfiguration, this.module);
    }


}
