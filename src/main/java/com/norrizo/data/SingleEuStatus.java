/*
 * Status report of one end unit, with helpers for signal quality, current text and a fault check;
 * GroupedEuStatus copies and merges these reports.
 */
package com.norrizo.data;

import com.google.gson.annotations.Expose;
import com.norrizo.client.Globals;

public class SingleEuStatus {

    @Expose
    public String name;

    @Expose
    public int value;

    @Expose
    public int iconIndex;

    @Expose
    public int unitId;

    @Expose
    public int rssiEu;

    @Expose
    public int rssiAp;

    @Expose
    public String zoneName;

    @Expose
    public int type;

    @Expose
    public int sensor1;

    @Expose
    public int sensor2;

    @Expose
    public int sensor3;

    @Expose
    public int sensor4;

    @Expose
    public int error;

    public int getSignalQuality() {
        return Math.min(rssiAp, rssiEu);
    }

    public String getCurrentString(){
        return String.format("%.2fA", ((float)sensor1)/1000);
    }

    /**
     * Same rule as GroupedEuStatus. The local error hides the error field, so the result depends
     * only on value and the signal strengths.
     */
    public boolean isFaulty(){
        boolean error;

        // check for error in value
        error = (value & 0x000000FF) >= EndUnitValue.MIN_ERROR_VALUE.getValue();//250

        // check for communication error
        error  |= this.getSignalQuality() < Globals.RSSI_BAD_SIGNAL_LEVEL;

        return error;
    }

}
