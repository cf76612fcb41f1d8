/*
 * Shows the units a scenario item controls, with the operation each one performs, and saves the
 * result to the control unit. onCreateView fills the display fields of every controlled entry from
 * the global unit data. A tap on a list entry either opens the operation dialog for that kind of
 * unit or toggles a simple on/off value. Dialog results come back through the host activity into
 * updateSwitchOperation. Add opens EditSelectSwitchesFragment with the same item object, and save
 * sends the item to the control unit, reloads global data and closes the activity.
 */
package com.norrizo.client.editItem.switches;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AddUnitParams;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.editItem.data.ItemDataGlobalUpdater;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

public class EditSwitchesFragment extends BaseSlideAnimatedFragment {
	UnitItem currentUnitItem;
	ListView switchesList;

	public static EditSwitchesFragment newInstance(UnitItem currentUnitItem) {
		EditSwitchesFragment fragment = new EditSwitchesFragment();
		fragment.currentUnitItem = currentUnitItem;
		return fragment;
	}

    /**
     * Finds the first controlled entry with the same type and unit id and stores the new state as
     * its operation. When nothing matches, nothing changes, but the list is still refreshed.
     * switchesList is only set in onCreateView, so this needs the view to exist.
     */
    public void updateSwitchOperation(UnitItemOperation unitItemOperation) {
        for (ControlledItemOperation controlledItem : currentUnitItem.controlledItems) {
            if (unitItemOperation.type == controlledItem.type && unitItemOperation.unitId == controlledItem.unitId) {
                controlledItem.operation = unitItemOperation.newState;
                break;
            }
        }
        SwitchActionListAdapter adp = (SwitchActionListAdapter) switchesList.getAdapter();
        adp.notifyDataSetChanged();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_edit_switches, container, false);
        if (!currentUnitItem.isGroupScenario() && !currentUnitItem.isLockScenario())
            currentUnitItem.isGroup = false;
        else
            currentUnitItem.isGroup = true;

		switchesList = (ListView) rootView.findViewById(R.id.switchesList);
		switchesList.setDividerHeight(1);

        // This runs on each view creation, so entries added on the selection screen show the
        // current name, zone and icon from the global data.
        for (ControlledItemOperation item : currentUnitItem.controlledItems) {
            UnitItem unit = Globals.cuData.getUnitItem(item.unitId, item.type);
            item.name = unit.name;
            item.zoneName = unit.zoneName;
            item.iconIndex = unit.iconIndex;
        }

		SwitchActionListAdapter adp = new SwitchActionListAdapter(this.getActivity(), currentUnitItem.controlledItems);
		switchesList.setAdapter(adp);

		switchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isGroup was set above from the scenario kind, so taps do nothing for group and
				// lock scenarios.
				if (currentUnitItem.isGroup) {
					// Operations can't be edited on a group
                    return;
				}

                // A UnitItem built from the entry decides which dialog opens. The checks run in
                // order, so dimmer, timed boiler and Somfy configured types are matched before the
                // thermostat, shutter and IR checks.
                ControlledItemOperation controlledInstance = (ControlledItemOperation)switchesList.getAdapter().getItem(position);
                UnitItem unitItem = new UnitItem(controlledInstance);
                if (unitItem.getConfiguredType() == EndUnitType.ConfiguredType.DIMMER) {
                    DialogHelper.getInstance().showDimmerDialog(getActivity(), unitItem, true);
                } else if (unitItem.getConfiguredType() == EndUnitType.ConfiguredType.BOILER_TIMED) {
                    DialogHelper.getInstance().showTimerDelayDialog(getActivity(), unitItem, true);
                } else if (unitItem.getConfiguredType() == EndUnitType.ConfiguredType.SOMFY) {
                    DialogHelper.getInstance().showSomfyInteractiveDialog(getActivity(), unitItem, false, true);
                } else if (unitItem.isThermostat()) {
                    // The thermostat dialog reports through a callback. Its result is sent on as a
                    // local broadcast with the same extras as the other dialogs, and the
                    // ShutterDialog tag lets the activity's source filter accept it.
                    DialogHelper.getInstance().showThermostatDialog(getActivity(), unitItem, false, changedItem -> {
                        Intent mylocalIntent = new Intent("norrizo-local-broadcast-messages");
                        mylocalIntent.putExtra("sb-source", "ShutterDialog");
                        mylocalIntent.putExtra("sb-param", changedItem);
                        LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(mylocalIntent);
                    }).setShowRoomTemperature(false).show();
                } else if (unitItem.isShutter()) {
                    if (unitItem.isLouveredShutter()) {
                        DialogHelper.getInstance().showLouveredShutterScenarioDialog(getActivity(), unitItem);
                    }
                    else
                        DialogHelper.getInstance().showShutterDialog(getActivity(), unitItem, true);
                } else if (unitItem.isIRDevice()) {
                    DialogHelper.getInstance().showIRDeviceDialog(getActivity(), unitItem, true, true);
                } else {
                    // Other units act as plain switches: 0 becomes 100 and any other value becomes
                    // 0. For example, 0 goes to 100, 100 goes to 0 and 40 goes to 0. The change
                    // stays local until save.
                    if (controlledInstance.operation == 0) {
                        controlledInstance.operation = 100;
                    } else {
                        controlledInstance.operation = 0;
                    }
                    SwitchActionListAdapter adp = (SwitchActionListAdapter) switchesList.getAdapter();
                    adp.notifyDataSetChanged();
				}
			}
		});

		Button addSwitchButton = (Button) rootView.findViewById(R.id.addSwitchButton);
		addSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The same item object is passed on, so choices made on the selection screen
                // change this item's controlledItems directly.
                forwardToFragment(EditSelectSwitchesFragment.newInstance(currentUnitItem));
			}
		});

		Button saveButton = (Button) rootView.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Progress stays up until the control unit replies. The reply handler posts to the
                // UI thread and does nothing if the fragment has no activity by then.
                showProgress();
                CuInterface.updateUnit(new AddUnitParams(currentUnitItem), new CuResponseHandler() {
                    @Override
                    public void onReceive(Object response, boolean isError) {
                        final Activity newActivity = getActivity();
                        if (newActivity != null) {
                            newActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    if (!isError) {
                                        // On success, the app-wide switch takes the edited values
                                        // and the backup list is emptied. Global data is then
                                        // reloaded, and the activity closes once that finishes.
                                        NorriZoApp.app.switchForAction.updateWithUnitItem(currentUnitItem);
                                        currentUnitItem.backupControlledItems.removeAllElements();
                                        ItemDataGlobalUpdater updater = new ItemDataGlobalUpdater(currentUnitItem, new ItemDataGlobalUpdater.OnFinishLoadCallback() {
                                            @Override
                                            public void onFinishLoad() {
                                                final Activity newActivity = getActivity();
                                                if (newActivity != null) {
                                                    newActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            newActivity.finish();
                                                            newActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        updater.load();
                                    } else {
                                        // On failure an alert is shown and the editor stays open
                                        // with the unsent changes, so save can be pressed again.
                                        AlertDialog.Builder alert = new AlertDialog.Builder(newActivity);
                                        alert.setTitle(getString(R.string.title_cu_alert));
                                        alert.setMessage(getString(R.string.operation_failed));
                                        alert.setPositiveButton (getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        alert.show();
                                    }
                                }
                            });
                        }
                    }
                });
			}
		});

		Button cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the activity without sending anything to the control unit.
				if (getActivity() != null) {
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		return rootView;
	}
}
