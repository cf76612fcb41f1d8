/*
 * Loads the full data an edit screen needs for a unit item, then signals the caller through
 * OnFinishLoadCallback. load picks a path by item kind. An IR device requests itself. A scenario
 * requests every virtual IR device among its controlled items. Any other item finishes at once.
 * For scenarios, once the request finishes, controlled items whose IR device has no commands are
 * removed from the scenario before the callback runs. Each path ends in a call to onFinishLoad,
 * either directly or from a GetListFullUnitItems finish handler.
 */
package com.norrizo.client.editItem.data;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.cuInterface.protocol.FullUnitItem;
import com.norrizo.client.cuInterface.protocol.UnitItemBase;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.editItem.switches.GetListFullUnitItems;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

import java.util.Iterator;
import java.util.Vector;

public class ItemDataGlobalUpdater {

    private UnitItem mUnitItem;
    private OnFinishLoadCallback onFinishLoadCallback;
    public ItemDataGlobalUpdater(UnitItem unitItem, OnFinishLoadCallback onFinishLoadCallback) {
        this.mUnitItem = unitItem;
        this.onFinishLoadCallback = onFinishLoadCallback;
    }

    public void load(){
        // isIRDevice is tested first, so an item that reports both kinds takes the IR path. The
        // forced reload means the IR device is re-requested every time load runs.
        if(mUnitItem.isIRDevice()) requestIRDevice(true);
        else if(mUnitItem.isScenario()) requestScenarioIRDevices();
        else {
            OrLogger.debug("GetListFullUnitItems : No Load Needed!");
            onFinishLoadCallback.onFinishLoad();
        }
    }

    /**
     * isForceReload is passed straight to GetListFullUnitItems.run. load passes true, while the
     * scenario path always passes false.
     */
    public void requestIRDevice(boolean isForceReload){
        Vector<UnitItemBase> requestedItem = new Vector<UnitItemBase>();
        // A one-element request built from the edited item's own unit id and type.
        requestedItem.add(new UnitItemBase(mUnitItem.unitId, mUnitItem.type));
        new GetListFullUnitItems(requestedItem, new GetListFullUnitItems.OnTaskFinished() {
            @Override
            public void onFinished(Vector<FullUnitItem> responseResult) {
                OrLogger.debug("GetListFullUnitItems : Finished!");
                onFinishLoadCallback.onFinishLoad();
            }
        }).run(isForceReload);
    }

    /**
     * Builds one batched request from the scenario's controlled items. It skips the request
     * entirely when none of them is a virtual IR device.
     */
    public void requestScenarioIRDevices(){
        Vector<UnitItemBase> requestedItem = new Vector<UnitItemBase>();
        for(ControlledItemOperation opItem : mUnitItem.controlledItems){
            // Only entries whose type equals VIRTUAL_IR_DEVICE are requested. For example, a
            // scenario driving one relay and two IR devices yields a two-entry request.
            if(opItem.type == EndUnitType.VIRTUAL_IR_DEVICE.getValue()) requestedItem.add(new UnitItemBase(opItem.unitId, opItem.type));
        }
        if(requestedItem.size() > 0) {
            new GetListFullUnitItems(requestedItem, new GetListFullUnitItems.OnTaskFinished() {
                @Override
                public void onFinished(Vector<FullUnitItem> responseResult) {
                    OrLogger.debug("GetListFullUnitItems : Finished!");
                    // Pruning happens before onFinishLoad, so the listener already sees the
                    // reduced controlled-item list.
                    removeEmptyControlledItemFromScenario();
                    onFinishLoadCallback.onFinishLoad();
                }
            }).run(false);
        } else {
            OrLogger.debug("GetListFullUnitItems : No ir Devices!");
            onFinishLoadCallback.onFinishLoad();
        }

    }

    private void removeEmptyControlledItemFromScenario(){
        // An explicit Iterator is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<ControlledItemOperation> iterator = mUnitItem.controlledItems.iterator();
        while(iterator.hasNext()){
            ControlledItemOperation opItem = iterator.next();
            if(opItem.type == EndUnitType.VIRTUAL_IR_DEVICE.getValue()) {
                // The cast relies on Globals.getUnitItem returning an IRDevice for the
                // VIRTUAL_IR_DEVICE type.
                IRDevice irItem = (IRDevice)Globals.getUnitItem(opItem.unitId, opItem.type);
                if(irItem.irCmds.isEmpty()) {
                    OrLogger.debug("Empty Item : " + irItem.name);
                    iterator.remove();
                }
            }
        }
    }

    public interface OnFinishLoadCallback{
        void onFinishLoad();
    }

}
