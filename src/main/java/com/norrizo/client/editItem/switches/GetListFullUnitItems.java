/*
 * Asks the control unit for the full records of a list of units and passes them to a callback.
 * Virtual IR device records are wrapped as IRDevice before they are stored. When run receives
 * updateSwitch as true, each such device also becomes the app-wide switchForAction. The callback
 * receives an empty vector for an empty request or an error reply.
 */
package com.norrizo.client.editItem.switches;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.FullUnitItem;
import com.norrizo.client.cuInterface.protocol.UnitItemBase;
import com.norrizo.client.cuInterface.protocol.ir.GetListResponse;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.data.EndUnitType;

import java.util.Vector;

/** Fetches the full unit items for the given units and updates the global data with them */
public class GetListFullUnitItems {
    public interface OnTaskFinished {
        void onFinished (Vector<FullUnitItem> devices);
    }
    Vector<UnitItemBase>    irDevices;
    OnTaskFinished          onTaskFinished;

    public GetListFullUnitItems (Vector<UnitItemBase> irDevices_,
                                 OnTaskFinished onTaskFinished_) {
        irDevices = irDevices_;
        onTaskFinished = onTaskFinished_;
    }

    /**
     * An empty request skips the call and reports an empty vector at once, on the caller's thread.
     */
    public void run(final boolean updateSwitch) {
        if (!irDevices.isEmpty()) {
            CuInterface.getListFullUnitItems(irDevices, new CuResponseHandler(){
                @Override
                public void onReceive(Object response, boolean isError) {
                    // Starts empty so that an error reply reports no items instead of null.
                    Vector<FullUnitItem> allUnitItems = new Vector<FullUnitItem>();
                    if (!isError) {
                        GetListResponse getListResponse = (GetListResponse)response;
                        // The response vector itself is passed to the callback, not a copy.
                        allUnitItems = getListResponse.items;
                        for (FullUnitItem item : getListResponse.items) {
                            if (item.type == EndUnitType.VIRTUAL_IR_DEVICE.getValue()) {
                                IRDevice irDevice = new IRDevice(item);
                                Globals.updateUnitItem(irDevice);
                                OrLogger.debug("getListFullUnitItems : " + irDevice.name);
                                // Each virtual IR device in the reply overwrites switchForAction,
                                // so when there are several, the last one listed is kept.
                                if (updateSwitch) {
                                    NorriZoApp.app.switchForAction = irDevice;
                                    OrLogger.debug("getListFullUnitItems : updateSwitchForAction");
                                }
                            } else
                                Globals.updateUnitItem(item);
                        }
                    }
                    onTaskFinished.onFinished(allUnitItems);
                }
            });
        } else
            onTaskFinished.onFinished(new Vector<FullUnitItem>());
    }

}
