/*
 * Wraps a unit item for a louvered shutter driven live, keeping a local shutter percentage and
 * rewriting the item's value as the command to send. The constructor reads the percentage from the
 * low byte without writing back. Later calls either store the percentage under a 0xFF00 upper byte
 * or put a louver step code in the upper byte.
 */
package com.norrizo.client.louveredShutter;

import com.norrizo.data.UnitItem;

public class LouveredShutterInteractive {
    private final int LOUVERED_DONT_CARE = 0xFF00;
    private final int LOUVERED_BASE_CODE = 150;
    private final int LOUVERED_INCREMENT_UNIT = 4;

    private int shutterPercentage = 0;
    private UnitItem unitItem;

    public LouveredShutterInteractive(UnitItem unitItem) {
        this.unitItem = unitItem;
        setShutterPercentage(unitItem.value & 0xff, false);
    }

    public UnitItem getUnitItem() {
        return unitItem;
    }

    public int getShutterPercentage() {
        return shutterPercentage;
    }


    public void setShutterPercentage(int shutterPercentage) {
        setShutterPercentage(shutterPercentage, true);
    }

    private void setShutterPercentage(int shutterPercentage, boolean updateUnittItem) {
        this.shutterPercentage = shutterPercentage;

        if (updateUnittItem) {
            updateUnitItemValue();
        }
    }

    private void updateUnitItemValue() {
        unitItem.value = shutterPercentage | LOUVERED_DONT_CARE;
    }

    public void incrementLouvered(boolean isLouveredUp) {
        // Up gives (150 - 4) << 8 | p, so p = 20 yields 37376 + 20 = 37396. Down gives 154 << 8 |
        // p = 39424 + p. The stored percentage is kept as it is.
        unitItem.value = (LOUVERED_BASE_CODE + LOUVERED_INCREMENT_UNIT * (isLouveredUp ? -1 : 1)) << 8 | shutterPercentage;
    }
}
