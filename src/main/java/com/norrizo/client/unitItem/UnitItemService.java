/*
 * Turns a unit item into a unit operation, using its id, its type and its value as the new state,
 * and sends it through CuInterface. A null item is silently skipped.
 */
package com.norrizo.client.unitItem;

import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.data.UnitItem;

public class UnitItemService {

    public static void updateUnitItem(UnitItem unitItem) {
        if (unitItem != null) {
            UnitItemOperation operation = new UnitItemOperation();
            operation.unitId = unitItem.unitId;
            operation.type = unitItem.type;
            operation.newState = unitItem.value;
            // The empty callback discards both the result and the success flag, so callers never
            // learn whether the send failed.
            CuInterface.performUnitOperation(operation, (result, success) -> {
            });
        }
    }
}
