/*
 * Names codes carried in an end unit's value, with lookup from a code through a map filled at
 * class load. Codes from MIN_ERROR_VALUE (250) upward count as errors in the status classes'
 * isFaulty.
 */
package com.norrizo.data;

import java.util.HashMap;

public enum EndUnitValue {
    //  EU Value codes
    NO_ANSWER_FROM_MODULE(255),
    OVER_HEAT_1(254),
    OVER_HEAT_2(253),
    OVER_CURRENT(252),
    OVER_VOLTAGE(251),
    SHUTTER_CALIBARATION_ERROR(250),
    /**
     * Shares 250 with the entry above; MIN_ERROR_VALUE is put into the map later, so
     * getEnumFromValue(250) returns it.
     */
    MIN_ERROR_VALUE(250),
    PERFORM_CALIBRATION(201),
    BACKLIGHT_LEVEL0(160),

    GET_STATUS(180),
    IR_BLOCK0(131),
    IR_LAST_BLOCK(134),
    LOCK(181),
    UNLOCK(182),
    LONG_PRESS0(190)
    ;
    private final int value;
    private static final HashMap<Integer, EndUnitValue> valueToEnumMap = new HashMap<>();

    EndUnitValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    static {
        for (EndUnitValue type : EndUnitValue.values()) {
            valueToEnumMap.put(type.value, type);
        }
    }

    public static EndUnitValue getEnumFromValue(int value) {
        return valueToEnumMap.get(value);
    }


}
