/*
 * Looks up the IR device units that a list of timers refers to, and attaches each full IRDevice to
 * its matching timers before notifying a listener. load collects the distinct unit ids of timers
 * whose type is the virtual IR device type and asks GetListFullUnitItems for their full data. The
 * results go into a map keyed by CuData.getUnitItemHash, and updateTimersList then writes the
 * matching device into each timer's unitItem. The listener fires once, at once when there are no
 * IR timers, or from the fetch callback after the timers are updated.
 */
package com.norrizo.client.editItem.timers;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.cuInterface.protocol.FullUnitItem;
import com.norrizo.client.cuInterface.protocol.UnitItemBase;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.editItem.switches.GetListFullUnitItems;
import com.norrizo.data.CuData;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.TimerItem;
import com.norrizo.data.TimerListItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class IRDevicesTimersLoader {

    /**
     * Filled by the fetch callback and keyed by the same unit-item hash of id and type that
     * updateTimersList computes for each timer.
     */
    HashMap<Integer, IRDevice> irDevicesHashMap;

    static final int irDeviceType = EndUnitType.VIRTUAL_IR_DEVICE.getValue();

    Vector<TimerListItem> mTimersList;
    OnLoadListener onLoadListener;

    public IRDevicesTimersLoader(Vector<TimerListItem> timers) {
        this.mTimersList = timers;
    }

    public void load(OnLoadListener onLoadListener) {

        // Extract all IR Devices Units from Timers
        HashSet<Integer> irDevices = new HashSet<>();
        // The HashSet drops duplicates, so several timers on one IR unit produce a single request
        // entry.
        for (TimerItem timerItem : mTimersList) {
            OrLogger.debug("{Timer} type : " + timerItem.type + " unitId : " + timerItem.unitId);

            if (timerItem.type == irDeviceType) {
                irDevices.add(timerItem.unitId);
            }
        }

        Vector<UnitItemBase> listOfIRDevices = new Vector<>();

        //Create Units Item Base From the Devices Ids
        for (Integer irDeviceId : irDevices) {
            listOfIRDevices.add(new UnitItemBase(irDeviceId, irDeviceType));
        }

        OrLogger.debug("irdevices.size() : " + listOfIRDevices.size());

        // Recreated on every load, so devices from an earlier call do not linger.
        irDevicesHashMap = new HashMap<>();
        //Call online operation for geting all irDevices
        if (listOfIRDevices.isEmpty()) {
            onLoadListener.onLoad();
        } else {

            new GetListFullUnitItems(listOfIRDevices, new GetListFullUnitItems.OnTaskFinished() {
                @Override
                public void onFinished(Vector<FullUnitItem> results) {

                    OrLogger.debug("GetListFullUnitItems : Finished!");

                    for (FullUnitItem fullUnitItem : results) {
                        Integer hash = CuData.getUnitItemHash(fullUnitItem.unitId, fullUnitItem.type);
                        IRDevice irDevice = new IRDevice(fullUnitItem);
                        irDevicesHashMap.put(hash, irDevice);
                    }

                    // Timers are updated before onLoad, so the listener already sees unitItem set.
                    updateTimersList(mTimersList, irDevicesHashMap);
                    onLoadListener.onLoad();
                }
            }).run(false);
        }
    }


    private void updateTimersList(Vector<TimerListItem> timers, HashMap<Integer, IRDevice> irDevicesHashMap) {

        for (Iterator iter = irDevicesHashMap.keySet().iterator(); iter.hasNext(); ) {
            Integer element = (Integer) iter.next();
            OrLogger.debug("Key : " + element);
        }

        // Timers of other types, or whose device was not returned, keep their existing unitItem.
        for (TimerListItem timer : timers) {
            Integer currentKey = CuData.getUnitItemHash(timer.unitId, timer.type);
            OrLogger.debug("Currnet Key : " + currentKey);

            if (irDevicesHashMap.containsKey(currentKey)) {
                timer.unitItem = irDevicesHashMap.get(currentKey);
            }
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
