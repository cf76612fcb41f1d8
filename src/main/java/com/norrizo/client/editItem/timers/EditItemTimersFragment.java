/*
 * Lists the timers of one unit item and opens timer editors to add or change them. newInstance
 * supplies the unit, and onCreate reads edit mode from the arguments. Outside edit mode,
 * onCreateView hides the add button and disables item clicks. Editors learn what to do through the
 * shared NorriZoApp.app fields addTimerFlag and timerForAction. On any return from an editor, the
 * fragment calls CuInterface.getAll, looks the unit up again in Globals, rebuilds the timer list,
 * runs IRDevicesTimersLoader and then refreshes the adapter on the UI thread.
 */
package com.norrizo.client.editItem.timers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.TimerListItem;
import com.norrizo.data.UnitItem;

import java.util.Vector;

public class EditItemTimersFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set only by newInstance and not stored in the arguments. onCreateView skips loading timers
	 * while it is null.
	 */
	private UnitItem mUnitItem = null;
	private Vector<TimerListItem> mTimersList = new Vector<TimerListItem>();
	private Button mAddButton;
	private ListView mTimersListView;
	private BaseAdapter mTimersListAdapter;
	/**
	 * Both adding and editing use this one code, so a return from either refreshes the list the
	 * same way.
	 */
	private static final int REQUEST_CODE = 1;

	private boolean editMode = true;
	
	public static EditItemTimersFragment newInstance(UnitItem unitItem) {
		EditItemTimersFragment fragemnt = new EditItemTimersFragment();
		fragemnt.mUnitItem = unitItem;
		return fragemnt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Defaults to true when the key is absent.
			editMode = args.getBoolean("editItemActivity Edit mode", true);
		}	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_edit_item_timers, container, false);
		
		mTimersListView = (ListView)view.findViewById(R.id.listView);
		mAddButton = (Button)view.findViewById(R.id.editItemTimerAdd);
		// Outside edit mode the button is removed from the layout and its listener is cleared.
		mAddButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		mAddButton.setOnClickListener(editMode ? this : null);
		mTimersListAdapter = new TimersListAdapter(getActivity(), false, editMode);
		mTimersListView.setAdapter(mTimersListAdapter);
		mTimersListView.setOnItemClickListener(editMode ? this : null);
		
		if(mUnitItem != null ){
			// The field is replaced, not just the adapter's list, because onItemClick indexes into
			// mTimersList by position.
			mTimersList = TimerListItem.getAllTimers(mUnitItem);
			((TimersListAdapter) mTimersListAdapter).updateList(mTimersList);
		}
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE: {
            	// resultCode is not checked, and the response object is not read; the callback
            	// only triggers a reload from Globals.
            	CuInterface.getAll(new CuResponseHandler() {
    				@Override
    				public void onReceive(Object response, boolean isCompositeResponse) {
    					// Replaces mUnitItem with the entry Globals now holds for the same unitId
    					// and type, then derives the timers from that entry.
    					mUnitItem = Globals.getUnitItem(mUnitItem.unitId, mUnitItem.type);
    					mTimersList = TimerListItem.getAllTimers(mUnitItem);
                        IRDevicesTimersLoader irDevicesTimersLoader = new IRDevicesTimersLoader(mTimersList);
                        irDevicesTimersLoader.load(new IRDevicesTimersLoader.OnLoadListener() {

                            @Override
                            public void onLoad() {
                                OrLogger.debug( "LOAD TIMERS AND UPDATE!");
                                Activity activity = getActivity();
                                // The fragment may already be detached when loading finishes. In
                                // that case there is no activity, so the update is dropped.
                                if (activity == null) {
                                    return;
                                }
                                // The adapter update is posted to the UI thread because Android
                                // views must only be changed on that thread.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ((TimersListAdapter) mTimersListAdapter).updateList(mTimersList);
                                    }
                                });
                            }
                        });


    				}});                    
            }
            break;
        }
    }

	@Override
	public void onClick(View view) {
		Intent editActivity;
		// Marks the editor as adding; it does not touch timerForAction.
		NorriZoApp.app.addTimerFlag = true;

		// Value-carrying unit types get EditTimerWithValueActivity, and every other type gets the
		// plain EditTimerActivity.
		switch (mUnitItem.getConfiguredType()) {
			case DIMMER:
			case BOILER_TIMED:
			case SHUTTER:
			case THERMOSTAT:
			case SOMFY:
			case LOUVERED_SHUTTER:
			case IR_DEVICE:
				editActivity = new Intent(getActivity(), EditTimerWithValueActivity.class);
				break;
			default:
				editActivity = new Intent(getActivity(), EditTimerActivity.class);
		}

		startActivityForResult(editActivity, REQUEST_CODE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly on mTimersList, the same list last passed to updateList.
		TimerListItem timerListItem = mTimersList.get(position);
		NorriZoApp.app.addTimerFlag = false;
		NorriZoApp.app.timerForAction = timerListItem;

		Intent editActivity;
		// The editor is chosen from the timer's own unit type, not from mUnitItem.
		switch (timerListItem.unitItem.getConfiguredType()){
			case DIMMER:
			case BOILER_TIMED:
			case SHUTTER:
			case THERMOSTAT:
			case SOMFY:
			case LOUVERED_SHUTTER:
			case IR_DEVICE:
				editActivity = new Intent(getActivity(), EditTimerWithValueActivity.class);
				break;
			default:
				editActivity = new Intent(getActivity(), EditTimerActivity.class);
		}

		startActivityForResult(editActivity, REQUEST_CODE);
	}

}
