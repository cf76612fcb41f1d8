package com.norrizo.client.wizards.model;

import com.google.gson.annotations.Expose;

/**
 * Move IR command parameters: the command of an IR device and its new place in the device's list
 */
public class MoveIRCommandParams {

    @Expose public int unitId;
    @Expose public int code;
    @Expose public int position;

    public MoveIRCommandParams(int unitId, int code, int position) {
        this.unitId = unitId;
        this.code = code;
        this.position = position;
    }
}
