/*
 * Runs a wizard step that names a scenario, sets its description and zone, and picks its kind
 * (regular, group or lock) by editing the shared NorriZoApp.app.switchForAction in place.
 * onCreateView fills the fields from that object and wires the kind selector, which stores the
 * chosen kind as an integer tag. Next validates the name and zone, writes them back, and rewrites
 * type and configurationType for the chosen kind. It then moves to the icon step, or straight to
 * switch selection for a lock. A closing check on the current type can hide the selector, force
 * the group kind and pin a fixed zone.
 */
package com.norrizo.client.wizards.addscenario;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.widgets.ComboBox;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.HelpSwitchTypesFragment;
import com.norrizo.client.wizards.SelectIconFragment;
import com.norrizo.data.EndUnitType;

public class ScenarioNameSetupFragment extends BaseWizardFragment {
    final String TAG = "ScenarioNameSetupFragment";
    /**
     * Tag values stored on comboTypes to record the selected kind; both click handlers and the
     * Next handler compare the tag against these.
     */
    final int REGULAR_TAG = 0;
    final int GROUP_TAG = 1;
    final int LOCK_TAG = 2;

    public ScenarioNameSetupFragment()
    {
    }

    /**
     * Records the given class in backFragmentClass before the fragment is shown, so back
     * navigation from this step returns there.
     */
    public static ScenarioNameSetupFragment newInstance(Class<?> backFragmentClass)
    {
        ScenarioNameSetupFragment fragment = new ScenarioNameSetupFragment();
        fragment.backFragmentClass = backFragmentClass;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_scenario_new_layout, container, false);
        super.init(true, true);
        ((ImageButton) rootView.findViewById(R.id.helpButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpSwitchTypesFragment newFragment = new HelpSwitchTypesFragment();
                // Passing this class as the back target makes leaving the help screen return to
                // this step.
                newFragment.setBackFragmentClass(ScenarioNameSetupFragment.class);
                forwardToFragment(newFragment);
            }
        });
        final LinearLayout div1 = (LinearLayout) rootView.findViewById(R.id.containerForTypes);
        final EditText comboTypes = (EditText) rootView.findViewById(R.id.comboTypes);
        final EditText switchDescriptionEditText = (EditText) rootView.findViewById(R.id.switchDescriptionEditText);
        final EditText switchNameEditText = (EditText) rootView.findViewById(R.id.switchNameEditText);
        final ComboBox locationBox = (ComboBox) rootView.findViewById(R.id.switchLocation);
        locationBox.updateSuggestionSource();

        if (NorriZoApp.app.switchForAction.isTwoWaySelected)
        {
            setTitleText(getString(R.string.title_new_two_way));
            switchNameEditText.setHint(R.string.two_way_name);
        }
        else
        {
            setTitleText(getString(R.string.title_new_scenario));
        }

        switchNameEditText.setText(NorriZoApp.app.switchForAction.name);
        switchDescriptionEditText.setText(NorriZoApp.app.switchForAction.description);
        switchNameEditText.setText(NorriZoApp.app.switchForAction.name);
        locationBox.setText(NorriZoApp.app.switchForAction.zoneName);

        // Scenario type
        if (NorriZoApp.app.switchForAction.isLockScenario()) {
            comboTypes.setText(getString(R.string.sw_lock_scenario));
            comboTypes.setTag(LOCK_TAG);
        } else if (NorriZoApp.app.switchForAction.isGroup) {
            comboTypes.setText(getString(R.string.sw_group_scenario));
            comboTypes.setTag(GROUP_TAG);
        } else {
            comboTypes.setText(getString(R.string.sw_regular_scenario));
            comboTypes.setTag(REGULAR_TAG);
        }
        // Non-virtual units only toggle between regular and group, and any non-regular tag, lock
        // included, goes back to regular. Virtual ones cycle regular, group, lock, regular, so
        // lock can only be picked for virtual units.
        if (NorriZoApp.app.switchForAction != null && !NorriZoApp.app.switchForAction.isVirtual()) {
            comboTypes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if ((Integer) comboTypes.getTag() == REGULAR_TAG) {
                        comboTypes.setTag(GROUP_TAG);
                        comboTypes.setText(getString(R.string.sw_group_scenario));
                    } else {
                        comboTypes.setTag(REGULAR_TAG);
                        comboTypes.setText(getString(R.string.sw_regular_scenario));
                    }
                }
            });
        } else {
            comboTypes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if ((Integer) comboTypes.getTag() == REGULAR_TAG) {
                        comboTypes.setTag(GROUP_TAG);
                        comboTypes.setText(getString(R.string.sw_group_scenario));
                    } else if ((Integer) comboTypes.getTag() == GROUP_TAG) {
                        comboTypes.setTag(LOCK_TAG);
                        comboTypes.setText(getString(R.string.sw_lock_scenario));
                    } else if ((Integer) comboTypes.getTag() == LOCK_TAG) {
                        comboTypes.setTag(REGULAR_TAG);
                        comboTypes.setText(getString(R.string.sw_regular_scenario));
                    }
                }
            });
        }

        // Forward
        ((Button) rootView.findViewById(R.id.nextButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: a name that is blank after trimming gets a field error. A
                // blank zone, or the literal "Two Way Zone" in any case while two-way is not
                // selected, gets a toast. Values are saved only when both checks pass.
                if (switchNameEditText.getText().toString().trim().length() == 0)
                {
                    switchNameEditText.setError(getString(R.string.hint_error_input_name));
                }
                else if (locationBox.getText().trim().length() == 0 || (locationBox.getText().equalsIgnoreCase("Two Way Zone") && !NorriZoApp.app.switchForAction.isTwoWaySelected))
                {
                    Toast.makeText(getActivity(), getString(R.string.choose_another_zone_name), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Hides the soft keyboard before leaving the step.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(switchNameEditText.getWindowToken(), 0);

                    // The name is saved untrimmed, although the blank check above used the trimmed
                    // text.
                    NorriZoApp.app.switchForAction.name = switchNameEditText.getText().toString();
                    NorriZoApp.app.switchForAction.description = switchDescriptionEditText.getText().toString();
                    NorriZoApp.app.switchForAction.zoneName = locationBox.getText();
                    // Cleared first so only the group or lock choice sets it; a former group saved
                    // as regular loses the flag.
                    NorriZoApp.app.switchForAction.isGroup = false;
                    // Derived from type as it stands before any rewrite in this click.
                    EndUnitType chosenType = EndUnitType.getEnumFromValue(NorriZoApp.app.switchForAction.type);
                    // For a group, virtual hardware becomes VIRTUAL_SWITCH. A STAMP unit keeps its
                    // type and gets VIRTUAL_SWITCH as configurationType. TWO_WAY_PHYSICAL keeps
                    // that configuration, and anything else is switched to the TWO_WAY
                    // configuration.
                    if ((Integer) comboTypes.getTag() == GROUP_TAG)
                    {
                        NorriZoApp.app.switchForAction.isGroup = true;
                        if (chosenType.getHardwareType() == EndUnitType.HardwareType.VIRTUAL)
                        {
                            NorriZoApp.app.switchForAction.type = EndUnitType.VIRTUAL_SWITCH.getValue();
                        }
                        else if (chosenType.getConfiguredType() == EndUnitType.ConfiguredType.STAMP)
                        {
                            NorriZoApp.app.switchForAction.configurationType = EndUnitType.VIRTUAL_SWITCH.getValue();
                        }
                        else if (chosenType.getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY_PHYSICAL)
                        {
                            NorriZoApp.app.switchForAction.type = chosenType.changeConfiguration(EndUnitType.ConfiguredType.TWO_WAY_PHYSICAL).getValue();
                        }
                        else
                        {
                            NorriZoApp.app.switchForAction.type = chosenType.changeConfiguration(EndUnitType.ConfiguredType.TWO_WAY).getValue();
                        }
                    }
                    else
                    {
                        // A lock marks the scenario as a group, uses the VIRTUAL_LOCK type and
                        // icon index 45, and skips the icon step. The return keeps the
                        // regular-kind rewrites and the icon step below from running.
                        if ((Integer) comboTypes.getTag() == LOCK_TAG)
                        {
                            NorriZoApp.app.switchForAction.isGroup = true;
                            NorriZoApp.app.switchForAction.type = EndUnitType.VIRTUAL_LOCK.getValue();
                            NorriZoApp.app.switchForAction.iconIndex = 45;
                            ScenarioSelectSwitchesFragment newFragment = new ScenarioSelectSwitchesFragment();
                            newFragment.setBackFragmentClass(ScenarioNameSetupFragment.class);
                            forwardToFragment(newFragment);
                            return;
                        }
                        // For a regular scenario, configurationType is reset to 0 first.
                        // VIRTUAL_SWITCH then becomes VIRTUAL_LOGIC, and a TWO_WAY configuration
                        // is changed to LOGIC. STAMP overrides the 0 with the VIRTUAL_LOGIC value,
                        // and other types are left unchanged.
                        NorriZoApp.app.switchForAction.configurationType = 0;
                        if (NorriZoApp.app.switchForAction.type == EndUnitType.VIRTUAL_SWITCH.getValue())
                        {
                            NorriZoApp.app.switchForAction.type = EndUnitType.VIRTUAL_LOGIC.getValue();
                        }
                        else if (chosenType.getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY)
                        {
                            NorriZoApp.app.switchForAction.type = chosenType.changeConfiguration(EndUnitType.ConfiguredType.LOGIC).getValue();
                        }
                        else if (chosenType.getConfiguredType() == EndUnitType.ConfiguredType.STAMP)
                        {
                            NorriZoApp.app.switchForAction.configurationType = EndUnitType.VIRTUAL_LOGIC.getValue();
                        }
                    }
                    // The icon step gets this class as its back target, so going back returns here
                    // with the edited values already in switchForAction.
                    SelectIconFragment newFragment = new SelectIconFragment();
                    newFragment.setBackFragmentClass(ScenarioNameSetupFragment.class);
                    forwardToFragment(newFragment);
                }
            }
        });

        // Read once while the view is built, separately from the value the Next handler reads at
        // click time.
        EndUnitType chosenType = EndUnitType.getEnumFromValue(NorriZoApp.app.switchForAction.type);
        // The selector stays visible when the hardware is virtual, or when the configured type is
        // neither TWO_WAY nor TWO_WAY_PHYSICAL and is not a STAMP whose configurationType lies
        // between TWO_WAY_TRIAC1 and TWO_WAY_TRIAC3 without isGroup set. For example, a STAMP
        // whose configurationType equals the TWO_WAY_TRIAC1 value and whose isGroup is false is
        // hidden.
        if ((chosenType.getHardwareType() == EndUnitType.HardwareType.VIRTUAL) || (chosenType.getConfiguredType() != EndUnitType.ConfiguredType.TWO_WAY && chosenType.getConfiguredType() != EndUnitType.ConfiguredType.TWO_WAY_PHYSICAL && (chosenType.getConfiguredType() != EndUnitType.ConfiguredType.STAMP || NorriZoApp.app.switchForAction.configurationType < EndUnitType.TWO_WAY_TRIAC1.getValue() || NorriZoApp.app.switchForAction.configurationType > EndUnitType.TWO_WAY_TRIAC3.getValue() || NorriZoApp.app.switchForAction.isGroup)))
        {
            div1.setVisibility(View.VISIBLE);
        }
        else
        {
            // Overrides the kind shown earlier and forces the group tag, so Next always takes the
            // group branch for these units.
            div1.setVisibility(View.GONE);
            comboTypes.setText(getString(R.string.sw_group_scenario));
            comboTypes.setTag(GROUP_TAG);
            // For two-way configurations, and for a STAMP in the TWO_WAY_TRIAC1 to TWO_WAY_TRIAC3
            // range, the zone is locked to a fixed name the user cannot edit.
            if (chosenType.getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY_PHYSICAL || chosenType.getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY || (chosenType.getConfiguredType() == EndUnitType.ConfiguredType.STAMP && NorriZoApp.app.switchForAction.configurationType >= EndUnitType.TWO_WAY_TRIAC1.getValue() && NorriZoApp.app.switchForAction.configurationType <= EndUnitType.TWO_WAY_TRIAC3.getValue()))
            {
                locationBox.setEnabled(false);
                // The same literal that the Next handler checks, case-insensitively, against
                // isTwoWaySelected.
                locationBox.setText("Two Way Zone");
            }
            else
            {
                locationBox.setEnabled(true);
            }
        }
        return rootView;
    }
}
