/*
 * Second step of the scenario and IR-device wizard: it lets the user pick which existing units the
 * new unit will control. All wizard state lives in the shared NorriZoApp.app.switchForAction
 * object, so the candidate list and the selections survive moving back and forth between steps.
 * The constructor fills backupControlledItems, grid clicks and the select-all controls toggle
 * isSelected on those same items, and the Next/Save button copies the selected ones into
 * controlledItems. For a group or an IR device it then registers the unit at once with
 * CuInterface.addNewUnit; otherwise it loads the item data and moves on to
 * ScenarioSwitchActionFragment.
 */
package com.norrizo.client.wizards.addscenario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AddUnitParams;
import com.norrizo.client.cuInterface.protocol.UnitItemResponse;
import com.norrizo.client.editItem.data.ItemDataGlobalUpdater;
import com.norrizo.client.editItem.switches.SetDefaultIRCommandScenario;
import com.norrizo.client.editItem.switches.SwitchesGridAdapter;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.SelectIconFragment;
import com.norrizo.client.wizards.addird.IRActionManagerActivity;
import com.norrizo.client.wizards.addswitch.SwitchSetupCompleteFragment;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * Holds only view references and the selection mode; every selection flag is stored on the items
 * of the shared backupControlledItems list.
 */
public class ScenarioSelectSwitchesFragment extends BaseWizardFragment {
    StickyGridHeadersGridView switchesGridView;
    TextView scenarioSelectSwitchesText;
    TextView nameTextView;
    TextView textViewLocation;
    ImageView iconImageView;
    Button nextButton;
    TextView selectAllText;

    ImageButton selectAllButton;

    /**
     * Both parameters are ignored; the fragment reads everything it needs from switchForAction.
     */
    public static ScenarioSelectSwitchesFragment newInstance(String param1, String param2) {
        return new ScenarioSelectSwitchesFragment();
    }

    public ScenarioSelectSwitchesFragment() {
        // Back navigation from this step returns to the icon selection step.
        backFragmentClass = SelectIconFragment.class;

        // Candidates are built only while the list is empty, so coming back to this step keeps the
        // earlier list and its isSelected flags. For an IR device nothing is added here, and
        // whatever the list already holds is shown.
        if (NorriZoApp.app.switchForAction.backupControlledItems.size() == 0 && !NorriZoApp.app.switchForAction.isIRDevice()) {
            for (UnitItem item : Globals.cuData.getItemsWithOperatePermissions()) {
                // Branches are tried in order and the first match decides. A lock scenario takes
                // lockable items, and a two-way physical unit takes items that support physical
                // two-way control. Otherwise physical items are taken, except the unit itself. IR
                // devices are taken only when this is not a group scenario. Any other item is
                // skipped.
                if (NorriZoApp.app.switchForAction.isLockScenario()) {
                    if (item.isLockable()) {
                        NorriZoApp.app.switchForAction.backupControlledItems.add(item);
                    }
                } else if (NorriZoApp.app.switchForAction.isTwoWayPhysical()) {
                    if (item.canBePhysicalTwoWayControlled()) {
                        NorriZoApp.app.switchForAction.backupControlledItems.add(item);
                    }
                } else if (item.isPhysical()) {
                    if (unitIsNotTheSame(item)) {
                        NorriZoApp.app.switchForAction.backupControlledItems.add(item);
                    }
                } else if (item.isIRDevice() && !NorriZoApp.app.switchForAction.isGroupScenario()) {
                    NorriZoApp.app.switchForAction.backupControlledItems.add(item);
                }
            }
        }
    }

    /**
     * True unless both the module of the type and the unitId match. For example, the same module
     * with unitId 5 against 5 gives false, so the item is excluded; unitId 5 against 6 gives true,
     * so it is kept.
     */
    private boolean unitIsNotTheSame(UnitItem item) {
        return EndUnitType.getEnumFromValue(NorriZoApp.app.switchForAction.type).getModule() != EndUnitType.getEnumFromValue(item.type).getModule() || NorriZoApp.app.switchForAction.unitId != item.unitId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * When true, at most one item may be selected at a time and the select-all controls are
     * hidden; it is set in onCreateView.
     */
    boolean singleSelection;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_scenario_select_switches, container, false);
        super.init(true, true);

        switchesGridView = rootView.findViewById(R.id.switchesGridView);
        selectAllText = rootView.findViewById(R.id.selectAllText);
        nameTextView = rootView.findViewById(R.id.nameTextView);
        textViewLocation = rootView.findViewById(R.id.textViewLocation);
        scenarioSelectSwitchesText = rootView.findViewById(R.id.scenarioSelectSwitchesText);
        iconImageView = rootView.findViewById(R.id.iconImageView);
        nextButton = rootView.findViewById(R.id.nextButton);

        selectAllButton = rootView.findViewById(R.id.selectAllButton);

        // Because && binds tighter than ||, this reads as: IR device, or (two-way and
        // isTwoWaySelected), or two-way physical.
        singleSelection = NorriZoApp.app.switchForAction.isIRDevice()
                || (NorriZoApp.app.switchForAction.getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY
                    && NorriZoApp.app.switchForAction.isTwoWaySelected
                || NorriZoApp.app.switchForAction.getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY_PHYSICAL);
        if (NorriZoApp.app.switchForAction.isIRDevice()) {
            setTitleText("New IR Device 3.");
        } else {
            setTitleText(getString(R.string.title_new_scenario));
        }
        // The adapter is given the same list the click handlers modify, so notifyDataSetChanged is
        // enough to redraw the selection state.
        switchesGridView.setAdapter(new SwitchesGridAdapter(getActivity(), NorriZoApp.app.switchForAction.backupControlledItems));
        switchesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single mode, clicking an unselected item first clears every flag, so only the
                // clicked item ends up selected. Clicking the already selected item just turns it
                // off and leaves nothing selected. For example, with A selected, clicking B gives
                // only B selected, and clicking B again gives none.
                if (singleSelection) {
                    if (!NorriZoApp.app.switchForAction.backupControlledItems.get(position).isSelected) {
                        for (UnitItem item: NorriZoApp.app.switchForAction.backupControlledItems) {
                            item.isSelected = false;
                        }
                    }
                    NorriZoApp.app.switchForAction.backupControlledItems.get(position).isSelected = !NorriZoApp.app.switchForAction.backupControlledItems.get(position).isSelected;
                } else {
                    NorriZoApp.app.switchForAction.backupControlledItems.get(position).isSelected = !NorriZoApp.app.switchForAction.backupControlledItems.get(position).isSelected;
                }

                ((BaseAdapter) switchesGridView.getAdapter()).notifyDataSetChanged();
            }
        });

        if (NorriZoApp.app.switchForAction.isIRDevice()) {
            scenarioSelectSwitchesText.setText(getString(R.string.select_ir_supported_switches));
        } else {
            scenarioSelectSwitchesText.setText(getString(R.string.select_switches));
        }
        // iconIndex is 1-based: index 1 maps to the first entry of the "All" icon list.
        SwitchIcon switchIcon = SwitchIcon.SWITCH_ICONS_DICTIONARY.get("All").get(NorriZoApp.app.switchForAction.iconIndex - 1);
        iconImageView.setImageResource(switchIcon.imageON);
        nameTextView.setText(NorriZoApp.app.switchForAction.name);
        textViewLocation.setText(NorriZoApp.app.switchForAction.zoneName);

        // A group or an IR device is registered straight from this step, so the button says Save;
        // otherwise an action step follows.
        if (NorriZoApp.app.switchForAction.isGroup || NorriZoApp.app.switchForAction.isIRDevice()) {
            nextButton.setText(getString(R.string.save));
        } else {
            nextButton.setText(getString(R.string.next));
        }

        // INVISIBLE rather than GONE keeps the space these views take in the layout.
        selectAllText.setVisibility(singleSelection ? View.INVISIBLE : View.VISIBLE);
        selectAllButton.setVisibility(singleSelection ? View.INVISIBLE : View.VISIBLE);

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text and the button both flip the button's selected state and then apply it
                // to every item, so either one works as the same toggle. Selecting items one by
                // one does not change the button's state.
                selectAllButton.setSelected(!selectAllButton.isSelected());
                selectAllNone(selectAllButton.isSelected());
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                selectAllNone(selectAllButton.isSelected());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // controlledItems is rebuilt from scratch on each press, so items deselected since
                // an earlier pass are dropped; the order follows the grid.
                NorriZoApp.app.switchForAction.controlledItems.removeAllElements();
                for (UnitItem item : NorriZoApp.app.switchForAction.backupControlledItems) {
                    if (item.isSelected) {
                        NorriZoApp.app.switchForAction.controlledItems.add(new ControlledItemOperation(item));
                    }
                }

                // With nothing selected, the press does nothing.
                if (NorriZoApp.app.switchForAction.controlledItems.size() > 0) {
                    if (NorriZoApp.app.switchForAction.isGroup || NorriZoApp.app.switchForAction.isIRDevice()) {
                        showProgress();
                        AddUnitParams addUnitParams = new AddUnitParams(NorriZoApp.app.switchForAction);
                        if (NorriZoApp.app.switchForAction.isIRDevice()) {
                            // The IR device request carries the unitId of the first selected item
                            // in pdid and sends an empty controlledItems list; with single
                            // selection, that item is the only one.
                            addUnitParams.pdid = NorriZoApp.app.switchForAction.controlledItems.get(0).unitId;
                            addUnitParams.controlledItems.clear();
                        }
                        CuInterface.addNewUnit(addUnitParams, new CuResponseHandler() {
                            @Override
                            public void onReceive(Object response, boolean error) {
                                // The cast happens before the error check; res may be null on
                                // error, which the toast code allows for.
                                UnitItemResponse res = (UnitItemResponse) response;
                                hideProgress();
                                if (error) {
                                    // The response can arrive after the fragment has left its
                                    // activity; in that case the error is dropped.
                                    Activity activity = getActivity();
                                    if (activity == null)
                                        return;
                                    activity.runOnUiThread(() -> {
                                        String errorStr = getString(R.string.operation_failed);
                                        if (res != null && res.status != null) {
                                            errorStr += "\n" + res.status;
                                        }
                                        Toast.makeText(activity, errorStr, Toast.LENGTH_LONG).show();
                                    });
                                } else {
                                    // Emptying the candidate list makes the constructor rebuild it
                                    // the next time the wizard runs, and unitId takes the id the
                                    // response assigned.
                                    NorriZoApp.app.switchForAction.backupControlledItems.removeAllElements();
                                    NorriZoApp.app.switchForAction.unitId = res.unitId;
                                    // After success, an IR device goes on to its action manager,
                                    // virtual hardware returns to the main screen, and other units
                                    // go to the setup complete step. The first two finish the
                                    // current activity.
                                    if (NorriZoApp.app.switchForAction.isIRDevice()) {
                                        if (getActivity() != null) {
                                            Intent intent = new Intent(getActivity(), IRActionManagerActivity.class);
                                            NorriZoApp.app.startActivityIntent(getActivity(), intent);
                                            getActivity().finish();
                                            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        }
                                    } else if (NorriZoApp.app.switchForAction.getHardwareType() == EndUnitType.HardwareType.VIRTUAL) {
                                        if (getActivity() != null) {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            NorriZoApp.app.startActivityIntent(getActivity(), intent);
                                            getActivity().finish();
                                            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        }
                                    } else {
                                        forwardToFragment(new SwitchSetupCompleteFragment());
                                    }
                                }
                            }
                        });
                    } else {
                        // For a non-group, non-IR unit, the data update loads first. Then the
                        // default IR command is set, and only then does the wizard move on, on the
                        // UI thread, since the callback may run elsewhere.
                        new ItemDataGlobalUpdater(NorriZoApp.app.switchForAction, new ItemDataGlobalUpdater.OnFinishLoadCallback() {
                            @Override
                            public void onFinishLoad() {
                                SetDefaultIRCommandScenario.setUnitItem(NorriZoApp.app.switchForAction).set();
                                Activity activity = getActivity();
                                if (activity == null)
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        forwardToFragment(new ScenarioSwitchActionFragment());
                                    }
                                });
                            }
                        }).load();

                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Sets every candidate's flag to the given value and redraws the grid; it does not check
     * singleSelection, which is why its controls are hidden in that mode.
     */
    private void selectAllNone(boolean selectAll) {
        for (UnitItem item: NorriZoApp.app.switchForAction.backupControlledItems) {
            item.isSelected = selectAll;
        }

        ((BaseAdapter) switchesGridView.getAdapter()).notifyDataSetChanged();
    }
}
