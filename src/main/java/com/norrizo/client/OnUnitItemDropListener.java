/*
 * Drag callbacks: a unit dropped at a new position, or a dismissed drag.
 */
package com.norrizo.client;

import com.norrizo.data.UnitItem;

public interface OnUnitItemDropListener {
    void onDrop(UnitItem droppedItem, int zoneIndex);

    void onDismiss();
}
