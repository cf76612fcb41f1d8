/*
 * Merges the status reports of several end units into one row. The constructor copies the first
 * report, and addSingleEuStatus raises value and the four sensors to the largest seen while
 * keeping every report in units. Name, zone, unit id and signal strengths come only from the first
 * report, so getSignalQuality and the signal part of isFaulty reflect that report alone.
 */
package com.norrizo.data;

import com.google.gson.annotations.Expose;
import com.norrizo.client.Globals;

import java.util.ArrayList;

public class GroupedEuStatus {

    @Expose
    public String name;

    @Expose
    public int value;

    @Expose
    public int unitId;

    @Expose
    public int rssiEu;

    @Expose
    public int rssiAp;

    @Expose
    public String zoneName;

    @Expose
    public int sensor1;

    @Expose
    public int sensor2;

    @Expose
    public int sensor3;

    @Expose
    public int sensor4;

    @Expose
    public ArrayList<SingleEuStatus> units = new ArrayList<>();

    public int getSignalQuality() {
        return Math.min(rssiAp, rssiEu);
    }

    public String getCurrentString(){
        // Divides sensor1 by 1000 and shows two decimals in the default locale, so 1500 becomes
        // 1.50A.
        return String.format("%.2fA", ((float)sensor1)/1000);
    }

    /**
     * Faulty when the low byte of value is 250 or more (for example 251), or when the weaker of
     * the two signals is below Globals.RSSI_BAD_SIGNAL_LEVEL.
     */
    public boolean isFaulty(){
        boolean error;

        // check for error in value
        error = (value & 0x000000FF) >= EndUnitValue.MIN_ERROR_VALUE.getValue();//250

        // check for communication error
        error  |= this.getSignalQuality() < Globals.RSSI_BAD_SIGNAL_LEVEL;

        return error;
    }

    public Integer getIndex(){
        return unitId;
    }

    public GroupedEuStatus(SingleEuStatus status) {
        this.name = status.name;
        this.zoneName = status.zoneName;
        this.value = status.value;
        this.unitId = status.unitId;
        this.rssiEu = status.rssiEu;
        this.rssiAp = status.rssiAp;
        this.sensor1= status.sensor1;
        this.sensor2 = status.sensor2;
        this.sensor3 = status.sensor3;
        this.sensor4 = status.sensor4;
        units.add(status);
    }

    public void addSingleEuStatus(SingleEuStatus singleEu) {
        if(this.value < singleEu.value){
            this.value = singleEu.value;
        }
        if(this.sensor1 < singleEu.sensor1){
            this.sensor1 = singleEu.sensor1;
        }
        if(this.sensor2 < singleEu.sensor2){
            this.sensor2 = singleEu.sensor2;
        }
        if(this.sensor3 < singleEu.sensor3){
            this.sensor3 = singleEu.sensor3;
        }
        if(this.sensor4 < singleEu.sensor4){
            this.sensor4 = singleEu.sensor4;
        }
        units.add(singleEu);
    }
}
