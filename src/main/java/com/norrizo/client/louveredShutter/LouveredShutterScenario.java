/*
 * Holds louver and shutter percentages for a unit item edited in a scenario, and packs both into
 * the item's value. The louver sits in the bits above the low byte and the shutter in the low
 * byte. The public setters rewrite the value at once, while the constructor unpacks without
 * rewriting. louveredSeconds is recomputed on every louver change.
 */
package com.norrizo.client.louveredShutter;

import com.norrizo.data.UnitItem;

public class LouveredShutterScenario {
    private float louveredSeconds = 0L;
    private int louveredPercentage = 0;
    private int shutterPercentage = 0;
    private UnitItem unitItem;

    public LouveredShutterScenario(UnitItem unitItem) {
        this.unitItem = unitItem;
        setShutterPercentage(unitItem.value & 0xff, false);
        setLouveredPercentage(unitItem.value >> 8, false);
    }

    public UnitItem getUnitItem() {
        return unitItem;
    }

    private void updateSeconds() {
        // Scales the louver percentage to seconds, so 50 gives 1.0 and 100 gives 2.0.
        louveredSeconds = louveredPercentage * 0.02f;
    }

    public float getLouveredSeconds() {
        return louveredSeconds;
    }

    public int getLouveredPercentage() {
        return louveredPercentage;
    }

    public void setLouveredPercentage(int louveredPercentage) {
        setLouveredPercentage(louveredPercentage, true);
    }

    public int getShutterPercentage() {
        return shutterPercentage;
    }

    public void setShutterPercentage(int shutterPercentage) {
        setShutterPercentage(shutterPercentage, true);
    }

    private void setLouveredPercentage(int louveredPercentage, boolean updateUnittItem) {
        this.louveredPercentage = louveredPercentage;
        updateSeconds();

        if (updateUnittItem) {
            updateUnitItemValue();
        }
    }

    private void setShutterPercentage(int shutterPercentage, boolean updateUnittItem) {
        this.shutterPercentage = shutterPercentage;

        if (updateUnittItem) {
            updateUnitItemValue();
        }
    }

    public void incrementLouveredPercentage(int increment) {
        // Clamps the sum to 0..100, so 95 + 10 stores 100 and 5 - 10 stores 0.
        setLouveredPercentage(Math.max(Math.min(louveredPercentage + increment, 100), 0));
        updateUnitItemValue();
    }

    private void updateUnitItemValue() {
        // With louver 30 and shutter 60 this gives 30 << 8 | 60 = 7680 + 60 = 7740. The static
        // extractors below undo this packing.
        unitItem.value = louveredPercentage << 8 | shutterPercentage;
    }

    public static int extractLouveredPercentage(int value) {
        return value >> 8;
    }

    public static int extractShutterPercentage(int value) {
        return value & 0xff;
    }


}
