/*
 * Second wizard step: lists the configurations the newly attached unit can take. On a choice, it
 * rewrites the shared NorriZoApp.app.switchForAction and forwards to the next step. The list comes
 * from SwitchTypeList, built from SwitchForActionTypeSelector.getType() and the unit, and is drawn
 * by the inner ArrayAdapter. The click handler maps each SwitchTransformTypeIndexes value to
 * either a new configurationType (stamp choices) or a type derived through
 * EndUnitType.changeConfiguration. It then opens ScenarioNameSetupFragment for scenario and
 * two-way results, or SwitchNameSetupFragment for the rest. A signal panel shows the unit's RSSI
 * and can be refreshed from the control unit; back closes the whole activity.
 */
package com.norrizo.client.wizards.addswitch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.HelpSwitchTypesFragment;
import com.norrizo.client.wizards.SwitchTypeList;
import com.norrizo.client.wizards.addscenario.ScenarioNameSetupFragment;
import com.norrizo.client.wizards.model.SwitchForActionTypeSelector;
import com.norrizo.client.wizards.model.SwitchTransformTypeIndexes;
import com.norrizo.client.wizards.model.SwitchType;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.SingleEuStatus;

import java.util.List;

public class SwitchTypeSetupFragment extends BaseWizardFragment {

    ListView listTypes;

    public SwitchTypeSetupFragment(){
        // The back target is the attach step, which forwards here for every non-repeater unit.
        backFragmentClass = SwitchSetupStepOneFragment.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_new_switch_type_selection, container, false);

        super.init(true, false);

        Button needHelpButton = (Button) rootView.findViewById(R.id.needHelpButton);
        needHelpButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                final HelpSwitchTypesFragment newFragment = new HelpSwitchTypesFragment();
                // The help screen gets this class as its back target, so leaving help returns to
                // this type list.
                newFragment.setBackFragmentClass(SwitchTypeSetupFragment.class);
                forwardToFragment(newFragment);
            }
        });

        listTypes = (ListView) rootView.findViewById(R.id.listTypes);

        ImageView buttonRefreshSignal = (ImageView) rootView.findViewById(R.id.imageButtonRefreshSignal);
        buttonRefreshSignal.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // Asks the control unit for a live status of the unit being set up. An error reply
                // is ignored, and the panel keeps its previous value.
                CuInterface.getUnitStatus(NorriZoApp.app.switchForAction,new CuResponseHandler() {
                    @Override
                    public void onReceive(Object response, boolean errorFlag) {
                        if (!errorFlag) {
                            SingleEuStatus status = (SingleEuStatus) response;
                            setQualityPanelWithSwitch(status.rssiEu);
                        }
                    }
                });
            }
        });

        // Which entries appear depends on the selector's current type and on the unit itself; the
        // list is rebuilt each time the view is created.
        SwitchTypeList list = new SwitchTypeList(getActivity(), SwitchForActionTypeSelector.getType(), NorriZoApp.app.switchForAction);

        SwitchTypeListAdapter adapter = new SwitchTypeListAdapter(getActivity(), list.get());
        listTypes.setAdapter(adapter);
        listTypes.setDividerHeight(15);
        listTypes.setDrawingCacheBackgroundColor(0);
        listTypes.setBackgroundColor(Color.WHITE);

        listTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cleared on every click, so that coming back from a later step and picking a
                // non-two-way option does not keep a stale flag. Only the four two-way branches
                // set it to true again.
                NorriZoApp.app.switchForAction.isTwoWaySelected = false;
                // Resolved from the unit's current type value. If that value maps to no
                // EndUnitType, the click shows a failure toast, and only the two-way flag above
                // has changed.
                EndUnitType type = EndUnitType.getEnumFromValue(NorriZoApp.app.switchForAction.type);
                if (type != null) {
                    SwitchTypeListAdapter switchAdapter = (SwitchTypeListAdapter) listTypes.getAdapter();
                    SwitchType switchType = switchAdapter.getItem(position);
                    // The hint of the chosen entry is copied before dispatch, so it is stored
                    // whichever branch below runs.
                    NorriZoApp.app.switchForAction.hint = switchType.hint;

                    // Stamp choices set configurationType and keep the reported type. The triac,
                    // relay and generic choices below overwrite type with the value
                    // changeConfiguration derives from the type read at the top of the click.
                    if (switchType.typeIndex == SwitchTransformTypeIndexes.STAMP_TO_SCENARIO) {
                        NorriZoApp.app.switchForAction.configurationType = EndUnitType.VIRTUAL_LOGIC.getValue();
                        // Scenario-style results go to scenario naming with this class as the back
                        // target, so backing out of naming returns to this list.
                        forwardToFragment(ScenarioNameSetupFragment.newInstance(SwitchTypeSetupFragment.class));
                    }
                    else
                    if (switchType.typeIndex == SwitchTransformTypeIndexes.STAMP_TO_TWOWAY) {
                        // Picks the two-way triac configuration by stamp model: STAMP1 gives
                        // TWO_WAY_TRIAC1, STAMP2 gives TWO_WAY_TRIAC2, and any other type falls
                        // through to TWO_WAY_TRIAC3.
                        if(NorriZoApp.app.switchForAction.type == EndUnitType.STAMP1.getValue())
                            NorriZoApp.app.switchForAction.configurationType = EndUnitType.TWO_WAY_TRIAC1.getValue();
                        else
                        if(NorriZoApp.app.switchForAction.type == EndUnitType.STAMP2.getValue())
                            NorriZoApp.app.switchForAction.configurationType = EndUnitType.TWO_WAY_TRIAC2.getValue();
                        else

                        NorriZoApp.app.switchForAction.configurationType = EndUnitType.TWO_WAY_TRIAC3.getValue();


                        // Besides the two-way flag, only this branch also fixes the zone name,
                        // icon and non-group state carried into the next step.
                        NorriZoApp.app.switchForAction.isTwoWaySelected = true;
                        NorriZoApp.app.switchForAction.isGroup = false;
                        NorriZoApp.app.switchForAction.zoneName = "Two Way Zone";
                        NorriZoApp.app.switchForAction.iconIndex = 26;

                        forwardToFragment(ScenarioNameSetupFragment.newInstance(SwitchTypeSetupFragment.class));
                    }
                    else
                    if (switchType.typeIndex == SwitchTransformTypeIndexes.TRIAC_TO_STANDARD) {
                        // type is overwritten in place on the shared object. A later click after
                        // coming back to this list therefore resolves the rewritten value, not the
                        // one reported at attach.
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.SWITCH).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else
                    if(switchType.typeIndex == SwitchTransformTypeIndexes.TRIAC_TO_SCENARIO)
                    {
                        // LOGIC results, like the stamp scenario choice, continue to scenario
                        // naming rather than switch naming.
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.LOGIC).getValue();
                        forwardToFragment(ScenarioNameSetupFragment.newInstance(SwitchTypeSetupFragment.class));
                    }
                    else
                    if(switchType.typeIndex == SwitchTransformTypeIndexes.TRIAC_TO_DIMMER)
                    {
                        // Dimmer, shutter, thermostat, timed and boiler results all continue to
                        // plain switch naming.
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.DIMMER).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else
                    if(switchType.typeIndex == SwitchTransformTypeIndexes.TRIAC_TO_TWO_WAY)
                    {
                        NorriZoApp.app.switchForAction.isTwoWaySelected = true;
                        // Triac, relay and physical two-way follow one pattern: set the flag,
                        // rewrite type with the matching two-way configuration, and go to scenario
                        // naming.
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.TWO_WAY).getValue();
                        forwardToFragment(ScenarioNameSetupFragment.newInstance(SwitchTypeSetupFragment.class));
                    }
                    else if(switchType.typeIndex == SwitchTransformTypeIndexes.TRIAC_TO_DELAYED ||
                            switchType.typeIndex == SwitchTransformTypeIndexes.RELAY_TO_DELAYED)
                    {

                    }
                    else if(switchType.typeIndex == SwitchTransformTypeIndexes.RELAY_TO_STANDARD)
                    {
                        // Relay standard, standard socket and boiler all map to the same SWITCH
                        // configuration.
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.SWITCH).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if(switchType.typeIndex == SwitchTransformTypeIndexes.RELAY_TO_SCENARIO)
                    {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.LOGIC).getValue();
                        forwardToFragment(ScenarioNameSetupFragment.newInstance(SwitchTypeSetupFragment.class));
                    }
                    else if(switchType.typeIndex == SwitchTransformTypeIndexes.RELAY_TO_TWO_WAY)
                    {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.TWO_WAY).getValue();
                        NorriZoApp.app.switchForAction.isTwoWaySelected = true;
                        forwardToFragment(ScenarioNameSetupFragment.newInstance(SwitchTypeSetupFragment.class));
                    }
                    else if(switchType.typeIndex == SwitchTransformTypeIndexes.TRIAC_TO_TIMED)
                    {

                        // Triac timed, timed switch and timed socket all map to TIMED_SWITCH.
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.TIMED_SWITCH).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());

                    }
                    else if (switchType.typeIndex == SwitchTransformTypeIndexes.TO_SHUTTER) {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.SHUTTER).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if (switchType.typeIndex == SwitchTransformTypeIndexes.TO_THERMOSTAT) {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.THERMOSTAT).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if (switchType.typeIndex == SwitchTransformTypeIndexes.TO_LOUVERED_SHUTTER) {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.LOUVERED_SHUTTER).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if (switchType.typeIndex == SwitchTransformTypeIndexes.TO_LOUVERED_SHUTTER) {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.LOUVERED_SHUTTER).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if(switchType.typeIndex == SwitchTransformTypeIndexes.TO_STANDARD_SOCKET)
                    {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.SWITCH).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if(switchType.typeIndex == SwitchTransformTypeIndexes.TO_DIMMER_SOCKET)
                    {
                        // The dimmer socket reuses the DIMMER configuration used by the triac
                        // dimmer choice.
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.DIMMER).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if(switchType.typeIndex == SwitchTransformTypeIndexes.TO_TIMED_SWITCH)
                    {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.TIMED_SWITCH).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if (switchType.typeIndex == SwitchTransformTypeIndexes.TO_TIMED_SOCKET) {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.TIMED_SWITCH).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else if (switchType.typeIndex == SwitchTransformTypeIndexes.TO_BOILER) {
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.SWITCH).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else
                    if (switchType.typeIndex == SwitchTransformTypeIndexes.TO_BOILER_TAIMED) {
                        // The timed boiler alone maps to BOILER_TIMED, while the plain boiler
                        // above maps to SWITCH.
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.BOILER_TIMED).getValue();
                        forwardToFragment(new SwitchNameSetupFragment());
                    }
                    else
                    if(switchType.typeIndex == SwitchTransformTypeIndexes.TO_PHYSICAL_TWO_WAY)
                    {
                        // Unlike the stamp two-way branch, this one leaves zone name, icon and
                        // group state as they are.
                        NorriZoApp.app.switchForAction.isTwoWaySelected = true;
                        NorriZoApp.app.switchForAction.type = type.changeConfiguration(EndUnitType.ConfiguredType.TWO_WAY_PHYSICAL).getValue();
                        forwardToFragment(ScenarioNameSetupFragment.newInstance(SwitchTypeSetupFragment.class));

                    }

                } else {

                    // Reached only when the unit's type value has no EndUnitType.
                    Toast.makeText(getActivity(), getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The initial panel value is the RSSI stored when the unit was attached; the refresh
        // button replaces it with a live reading.
        setQualityPanelWithSwitch(NorriZoApp.app.switchForAction.rssiEu);

        return rootView;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Draws SwitchType entries with cell_table_switch_type. The click handler reads entries back
     * through getItem(position), so the row position picks the typeIndex used for dispatch.
     */
    private class SwitchTypeListAdapter extends ArrayAdapter<SwitchType> {

        private static final int LAYOUT_RESOURCE = R.layout.cell_table_switch_type;

        public SwitchTypeListAdapter(Context context, List<SwitchType> types) {

            super(context, LAYOUT_RESOURCE, types);
        }

        @Override
        public int getCount() {

            return super.getCount();
        }

        /**
         * Caches the three child views of a row so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {

            TextView nameTextView;
            TextView descriptionTextView;
            ImageView iconImageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            ViewHolder holder;

            // A row is inflated only when the list hands over no recycled view, and the holder
            // travels with the row as its tag.
            if (rootView == null) {

                LayoutInflater layoutInflater = (getActivity()).getLayoutInflater();
                rootView = layoutInflater.inflate(LAYOUT_RESOURCE, null);
                holder = new ViewHolder();
                holder.nameTextView = (TextView)rootView.findViewById(R.id.nameTextView);
                holder.descriptionTextView = (TextView)rootView.findViewById(R.id.descriptionTextView);
                holder.iconImageView = (ImageView)rootView.findViewById(R.id.iconImageView);
                rootView.setTag(holder);
            } else {

                holder = (ViewHolder) rootView.getTag();
            }

            SwitchType item = getItem(position);
            if (item != null) {
                holder.nameTextView.setText(item.name);
                holder.descriptionTextView.setText(item.hint);
                // iconIndex is used directly as an index into TypeIconsSource, so it must lie
                // within that array or an ArrayIndexOutOfBoundsException is thrown.
                holder.iconImageView.setImageResource(SwitchType.TypeIconsSource[item.iconIndex]);

            } else {
                // A null entry is shown as an empty row with its icon hidden.
                holder.nameTextView.setText("");
                holder.descriptionTextView.setText("");
                holder.iconImageView.setVisibility(View.INVISIBLE);
            }
            return rootView;
        }
    }

    @Override
    public void performBack() {
        // Back here ends the wizard by finishing the hosting activity with a fade, the same exit
        // the attach step uses, without calling the base implementation.
        OrLogger.debug("finishCoupling EXITING");
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
