/*
 * Final action step for scenarios that are not saved directly from the selection step. It lists
 * the controlledItems built by ScenarioSelectSwitchesFragment and lets the user set each one's
 * target operation, either through a dialog that depends on the item type or by a simple on/off
 * toggle. Save sends the whole switchForAction through CuInterface.addNewUnit and routes on
 * success the same way the selection step does. Operation changes that arrive from outside are
 * passed to the list adapter through updateUnitOperation.
 */
package com.norrizo.client.wizards.addscenario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AddUnitParams;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.cuInterface.protocol.UnitItemResponse;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.editItem.switches.SwitchActionListAdapter;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.addswitch.SwitchSetupCompleteFragment;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

/**
 * A simple {@link Fragment} subclass.
 */
public class ScenarioSwitchActionFragment extends BaseWizardFragment {
    ListView switchesList;

    public ScenarioSwitchActionFragment() {
        // Going back returns to selection, where Next rebuilds controlledItems from the flags and
        // discards operations chosen here.
        backFragmentClass = ScenarioSelectSwitchesFragment.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_scenario_switch_action, container, false);
        // The first init flag differs from the selection step's (true there).
        super.init(false, true);

        setTitleText(getString(R.string.title_new_scenario));

        // isGroup is recomputed each time the view is created, before Save builds its
        // AddUnitParams from switchForAction.
        if (NorriZoApp.app.switchForAction.isGroupScenario() || NorriZoApp.app.switchForAction.isLockScenario()) {
            NorriZoApp.app.switchForAction.isGroup = true;
        } else {
            NorriZoApp.app.switchForAction.isGroup = false;
        }

        switchesList = rootView.findViewById(R.id.switchesList);
        switchesList.setDividerHeight(1);
        // The adapter shows the ControlledItemOperation entries that the previous step built, in
        // their selection order.
        switchesList.setAdapter(new SwitchActionListAdapter(getActivity(), NorriZoApp.app.switchForAction.controlledItems));
        switchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ControlledItemOperation item =  (ControlledItemOperation) switchesList.getAdapter().getItem(position);
                // The dialogs receive a UnitItem built from the list entry, not the entry itself;
                // only the plain toggle branch below writes to the entry directly.
                UnitItem unitItem = new UnitItem(item);

                // The type checks run in order and the first match wins: dimmer, timed boiler,
                // Somfy, thermostat, shutter (louvered or plain), IR device, and otherwise the
                // plain toggle.
                if (unitItem.getConfiguredType() == EndUnitType.ConfiguredType.DIMMER) {
                    DialogHelper.getInstance().showDimmerDialog(getActivity(), unitItem, true);
                } else if (unitItem.getConfiguredType() == EndUnitType.ConfiguredType.BOILER_TIMED) {
                    DialogHelper.getInstance().showTimerDelayDialog(getActivity(), unitItem, true);
                } else if (unitItem.getConfiguredType() == EndUnitType.ConfiguredType.SOMFY) {
                    DialogHelper.getInstance().showSomfyInteractiveDialog(getActivity(), unitItem, false, true);
                } else if (unitItem.isThermostat()) {
                    // The thermostat dialog's modes are taken from switchForAction, the room
                    // temperature is hidden, and its result is sent as a local broadcast tagged
                    // with the "ShutterDialog" source.
                    DialogHelper.getInstance().showThermostatDialog(getActivity(), new Thermostat(unitItem).copyEnableModes(NorriZoApp.app.switchForAction).getUnitItem(), false, param -> {
                        Intent localIntent = new Intent("norrizo-local-broadcast-messages");
                        localIntent.putExtra("sb-source", "ShutterDialog");
                        localIntent.putExtra("sb-param", param);
                        LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(localIntent);
                    }).setShowRoomTemperature(false).show();
                } else if (unitItem.isShutter()) {
                    if (unitItem.isLouveredShutter()) {
                        DialogHelper.getInstance().showLouveredShutterScenarioDialog(getActivity(), unitItem);
                    } else {
                        DialogHelper.getInstance().showShutterDialog(getActivity(), unitItem, true);
                    }
                } else if (unitItem.isIRDevice()) {
                    DialogHelper.getInstance().showIRDeviceDialog(getActivity(), unitItem, true, true);
                } else {
                    // A plain switch alternates between 0 and 100; any other non-zero value, for
                    // example 40, becomes 0.
                    if (item.operation == 0) {
                        item.operation = 100;
                    } else {
                        item.operation = 0;
                    }
                    ((SwitchActionListAdapter)switchesList.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        TextView nameTextView = rootView.findViewById(R.id.nameTextView);
        TextView textViewLocation = rootView.findViewById(R.id.textViewLocation);
        ImageView iconImageView = rootView.findViewById(R.id.iconImageView);
        // Same 1-based icon lookup as the selection step: index 1 maps to the first "All" icon.
        SwitchIcon switchIcon = SwitchIcon.SWITCH_ICONS_DICTIONARY.get("All").get(NorriZoApp.app.switchForAction.iconIndex - 1);
        iconImageView.setImageResource(switchIcon.imageON);
        nameTextView.setText(NorriZoApp.app.switchForAction.name);
        textViewLocation.setText(NorriZoApp.app.switchForAction.zoneName);

        Button saveButton = rootView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The params are built when Save is pressed, so they reflect the operations chosen
                // on this screen.
                AddUnitParams addUnitParams = new AddUnitParams(NorriZoApp.app.switchForAction);
                showProgress();
                CuInterface.addNewUnit(addUnitParams, new CuResponseHandler() {
                    @Override
                    public void onReceive(Object response, boolean error) {
                        // The cast comes before the error check; a null res is handled when the
                        // error text is built.
                        UnitItemResponse res = (UnitItemResponse) response;
                        hideProgress();
                        if (error) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    String errorStr = activity.getString(R.string.operation_failed);
                                    if (res != null && res.status != null) {
                                        errorStr += "\n" + res.status;
                                    }
                                    Toast.makeText(activity, errorStr, Toast.LENGTH_LONG).show();
                                });
                            }
                        } else {
                            // Clearing the candidates lets the selection step rebuild them the
                            // next time the wizard runs.
                            NorriZoApp.app.switchForAction.backupControlledItems.removeAllElements();
                            // Virtual hardware goes back to the main screen and finishes this
                            // activity; any other hardware goes to the setup complete step.
                            if (NorriZoApp.app.switchForAction.getHardwareType() == EndUnitType.HardwareType.VIRTUAL) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    NorriZoApp.app.startActivityIntent(activity, intent);
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            } else {
                                forwardToFragment(new SwitchSetupCompleteFragment());
                            }
                        }
                    }
                });
            }
        });
        return rootView;
    }

    /**
     * Hands an operation to the adapter. It needs onCreateView to have run first, since
     * switchesList is set only there.
     */
    public void updateUnitOperation(UnitItemOperation unitItemOperation) {
        ((SwitchActionListAdapter)switchesList.getAdapter()).updateItemOperation(unitItemOperation);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On the first attach the view does not exist yet, so switchesList is still null; on a
        // later attach the list is redrawn to pick up changed operations.
        if (switchesList != null) {
            ((SwitchActionListAdapter)switchesList.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
