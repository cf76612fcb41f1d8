/*
 * Shows the IR commands of one device in a four-column grid and opens the IR action manager to
 * edit that device. setIRDevice must be called before the view is created, because building the
 * adapter reads the device's command list. The device goes to the editor through the shared
 * NorriZoApp.app.switchForAction field, and the result handler reads it back from that same field.
 * onResume then pushes the current device's commands into the adapter.
 */
package com.norrizo.client.editItem.switches;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.wizards.addird.IRActionManagerActivity;
import com.norrizo.client.wizards.addird.IRActionsRecycleListAdapter;
import com.norrizo.data.IRCommand;

import java.util.Vector;

public class ViewIRCommandsFragment  extends BaseSlideAnimatedFragment {


    /**
     * Null until setIRDevice is called, and getIRCommands dereferences it, so it must be set
     * before onCreateView runs.
     */
    IRDevice mIRDevice;
    RecyclerView irCommandsRecycleList;
    /**
     * Tags the start of IRActionManagerActivity so that onActivityResult can tell its return
     * apart.
     */
    private static final int REQUEST_CODE = 1;


    void createAndSetAdapter(){
        IRActionsRecycleListAdapter adapter = new IRActionsRecycleListAdapter(getActivity(), getIRCommands(), null);
        // The grid has four commands per row.
        irCommandsRecycleList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        irCommandsRecycleList.setAdapter(adapter);

    }
    private Vector<IRCommand> getIRCommands() {
        return mIRDevice.getIrCmds();
    }

    public void setIRDevice(IRDevice device) {
        this.mIRDevice = device;
    }


    public void onResume() {
        super.onResume();
        OrLogger.debug(
                "ViewIRCommandsFragment onResume");
        notifyDataSetChanged();
    }

    /**
     * Does nothing until onCreateView has created the list, so callers may invoke it before the
     * view exists. setmItems returns the adapter, which is why notifyDataSetChanged can be chained
     * onto it.
     */
    public void notifyDataSetChanged() {
        if (irCommandsRecycleList != null) {
            ((IRActionsRecycleListAdapter) irCommandsRecycleList.getAdapter()).setmItems(getIRCommands()).notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_item_ircommands, container, false);

        irCommandsRecycleList = (RecyclerView) view.findViewById(R.id.ircommandsList);
        // The list's own size does not depend on how many commands the adapter holds.
        irCommandsRecycleList.setHasFixedSize(true);
        createAndSetAdapter();
        Button editButton = (Button) view.findViewById(R.id.editUnitButton);
        editButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The device goes to the editor in a global field, not in the intent.
                NorriZoApp.app.switchForAction = mIRDevice;
                Intent editIRDeviceIntent = new Intent(getActivity(), IRActionManagerActivity.class);
                ViewIRCommandsFragment.this.startActivityForResult(editIRDeviceIntent, REQUEST_CODE);
            }

        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OrLogger.debug( "Return From Activity");
        switch (requestCode) {
            case REQUEST_CODE: {
                // Runs for every result code, cancel included, and takes whatever object the
                // editor left in switchForAction as the new device.
                mIRDevice = (IRDevice)NorriZoApp.app.switchForAction;
            }

        }
    }

}
