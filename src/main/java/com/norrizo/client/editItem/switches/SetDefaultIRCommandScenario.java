/*
 * For each controlled item of a unit that targets a virtual IR device and still has operation 0,
 * sets the operation to the code of that device's first IR command. Callers chain
 * setUnitItem(unit).set(), and set() changes the items in place.
 */
package com.norrizo.client.editItem.switches;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

public class SetDefaultIRCommandScenario {

    /**
     * Unit whose controlledItems list set() edits in place; it is fixed at construction and never
     * replaced.
     */
    UnitItem mCurrentUnitItem ;

    private SetDefaultIRCommandScenario(UnitItem unitItem) {
        mCurrentUnitItem = unitItem;
    }


    public static SetDefaultIRCommandScenario setUnitItem(UnitItem unitItem) {

        return new SetDefaultIRCommandScenario(unitItem);
    }


    public SetDefaultIRCommandScenario set() {

        for(ControlledItemOperation item: mCurrentUnitItem.controlledItems){
            if(item.type == EndUnitType.VIRTUAL_IR_DEVICE.getValue()){

                IRDevice irDevice = (IRDevice) Globals.getUnitItem(item.unitId,item.type);

                if(item.operation == 0 && irDevice != null && irDevice.irCmds != null && !irDevice.irCmds.isEmpty()){

                    item.operation = irDevice.irCmds.get(0).code;
                    OrLogger.debug("first Item Set: "+irDevice.name);
                    continue;
                }
            }
        }

        return this;

    }


}
