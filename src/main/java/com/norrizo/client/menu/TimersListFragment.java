package com.norrizo.client.menu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrizo.client.NorriZoApp;
import com.norrizo.client.R;
import com.norrizo.client.editItem.EditItemActivity;
import com.norrizo.client.editItem.timers.EditTimerActivity;
import com.norrizo.client.editItem.timers.EditTimerWithValueActivity;
import com.norrizo.client.editItem.timers.IRDevicesTimersLoader;
import com.norrizo.client.editItem.timers.TimersListAdapter;
import com.norrizo.data.TimerListItem;

import java.util.Vector;

/**
 * List of timers with the unit each one belongs to (all the home's, or those of one unit).
 * In edit mode a tap opens the timer for editing.
 */
public class TimersListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Vector<TimerListItem> mTimersList = new Vector<TimerListItem>();
    private TimersListAdapter mTimersListAdapter;
    private boolean editMode = true;

    public static TimersListFragment newInstance() {
        return new TimersListFragment();
    }

    public TimersListFragment setmTimersList(Vector<TimerListItem> timersList) {
        mTimersList = timersList;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            editMode = args.getBoolean(EditItemActivity.EDIT_MODE, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timers_list, container, false);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        mTimersListAdapter = new TimersListAdapter(getActivity(), true, editMode);
        listView.setAdapter(mTimersListAdapter);
        listView.setOnItemClickListener(editMode ? this : null);

        refreshList(mTimersList);

        return view;
    }

    /** Shows the timers, once the commands of their IR devices are loaded */
    public void refreshList(final Vector<TimerListItem> timersList) {
        mTimersList = timersList;
        new IRDevicesTimersLoader(timersList).load(new IRDevicesTimersLoader.OnLoadListener() {
            @Override
            public void onLoad() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTimersListAdapter != null) {
                                mTimersListAdapter.updateList(timersList);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TimerListItem timerListItem = mTimersList.get(position);
        NorriZoApp.app.addTimerFlag = false;
        NorriZoApp.app.timerForAction = timerListItem;
        NorriZoApp.app.switchForAction = timerListItem.unitItem;

        Intent editActivity;
        switch (timerListItem.unitItem.getConfiguredType()) {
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

        NorriZoApp.app.startActivityIntent(getActivity(), editActivity);
    }
}
