/*
 * Maps feature ids to values: enabling overwrites, disabling removes, and Somfy counts as enabled
 * whenever id 1 is present, whatever its value.
 */
package com.norrizo.data;

import java.util.HashMap;

/**
 * Map of enabled feature ids to their values.
 */
public class EnabledFeatures extends HashMap<Integer, Integer> {
    private static final int SOMFY_ID = 1;

    public EnabledFeatures() {
        super();
    }

    public void enableFeature(int itemId, int itemValue) {
        put(itemId,itemValue);
    }

    public void disableFeature(int itemId) {
        remove(itemId);
    }

    public boolean isSomfyEnabled() {
        return containsKey(SOMFY_ID);
    }
}
