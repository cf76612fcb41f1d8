package com.norrizo.client.dialogs;

/**
 * Maps the boiler timer seek bar (0-100) to the end unit value (0-100, each step is 3 minutes) and back.
 * The seek bar moves in steps of 5, that is 15 minutes.
 */
public class BoilerSeekBarConverter {

    static final int STEP = 5;

    public static int toProgress(int endUnitValue) {
        return endUnitValue;
    }

    public static int toEndUnitValue(int progress) {
        return Math.round(progress / (float) STEP) * STEP;
    }
}
