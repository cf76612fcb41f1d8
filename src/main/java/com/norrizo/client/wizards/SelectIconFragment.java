/*
 * Shows the icon-choice step of the add wizard as a grid and, once an icon is tapped, stores its
 * index on NorriZoApp.app.switchForAction and moves the wizard on. onCreateView fills the header
 * from that shared unit, sets the title by the host activity's extraWizardMode, and gives
 * SwitchIconsGridAdapter either the "Scenario" icon list or the group SwitchIconGroupSelector
 * picks for the unit. onItemClick then either registers a physical unit through
 * CuInterface.addNewUnit and chooses the next screen by unit kind from the reply, or goes straight
 * to ScenarioSelectSwitchesFragment. The adapter and onItemClick share data through view tags:
 * each row's tag holds its ViewHolder and each button's tag holds the icon index.
 */
package com.norrizo.client.wizards;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AddUnitParams;
import com.norrizo.client.cuInterface.protocol.UnitItemResponse;
import com.norrizo.client.editItem.switches.TimedSwitchOptionsFragment;
import com.norrizo.client.somfy.wizard.ConfigureSomfyFragment;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.client.thermostat.wizard.ThermostatSettingsWizardFragment;
import com.norrizo.client.wizards.addscenario.ScenarioNameSetupFragment;
import com.norrizo.client.wizards.addscenario.ScenarioSelectSwitchesFragment;
import com.norrizo.client.wizards.addswitch.SwitchSetupCompleteFragment;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.client.wizards.model.SwitchIconGroupSelector;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.SingleEuStatus;
import com.norrizo.data.UnitItem;

import java.util.List;

public class SelectIconFragment extends BaseWizardFragment  implements AdapterView.OnItemClickListener{
    final String TAG = "SelectIconFragment";

    /**
     * Icon group key used to look up SWITCH_ICONS_DICTIONARY; it starts as "Standard" and
     * onCreateView overwrites it with SwitchIconGroupSelector's result in every mode except
     * scenario mode, where it is left as is.
     */
    String strKey = "Standard";
    public SelectIconFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_select_icon, container, false);
        super.init(true, true);
        // Every part of this screen reads the unit being built from the app-wide switchForAction,
        // so it must be set before this fragment is shown; if it is null, the getTypeName call
        // below throws a NullPointerException.
        final UnitItem switchForAction = NorriZoApp.app.switchForAction;
        GridView iconsGridView = (GridView)rootView.findViewById(R.id.iconsGridView);
        // A fully transparent selector hides the grid's own highlight, so only the pressed bitmap
        // of each icon button shows the touch.
        iconsGridView.setSelector(new ColorDrawable(0x00000000));

        TextView nameTextView = (TextView)rootView.findViewById(R.id.nameTextView);
        TextView switchLocationTextView = (TextView)rootView.findViewById(R.id.textViewLocation);
        TextView switchTypeTextView = (TextView)rootView.findViewById(R.id.typeTextView);
        switchTypeTextView.setText(switchForAction.getTypeName(getActivity()));
        LinearLayout typeContainer = (LinearLayout)rootView.findViewById(R.id.typeContainer);

        nameTextView.setText(switchForAction.name);
        switchLocationTextView.setText(switchForAction.zoneName);

        // The cast requires the host activity to be a WizardBaseActivity; any other host throws a
        // ClassCastException here.
        int extraWizardMode = ((WizardBaseActivity) getActivity()).extraWizardMode;
        // Scenario and IR device modes hide the type row; every other mode shows it under the new
        // switch title.
        if (extraWizardMode == WizardBaseActivity.ExtraWizardMode.NEW_SCENARIO.value) {
            setTitleText(getString(R.string.title_new_scenario));
            typeContainer.setVisibility(View.GONE);
        } else if (extraWizardMode  == WizardBaseActivity.ExtraWizardMode.NEW_IR_DEVICE.value) {
            setTitleText("New IR Device 2.");
            typeContainer.setVisibility(View.GONE);
        } else {
            typeContainer.setVisibility(View.VISIBLE);
            setTitleText(getString(R.string.title_screen_new_switch));
        }


        // Scenario mode always shows the "Scenario" icon group, whatever the unit is; other modes
        // ask SwitchIconGroupSelector for a group key based on the unit.
        if (extraWizardMode == WizardBaseActivity.ExtraWizardMode.NEW_SCENARIO.value) {
            iconsGridView.setAdapter(new SwitchIconsGridAdapter(getActivity(), SwitchIcon.SWITCH_ICONS_DICTIONARY.get("Scenario")));
        } else {
            SwitchIconGroupSelector switchIconGroupSelector = new SwitchIconGroupSelector(switchForAction);
            strKey = switchIconGroupSelector.getIconGroup();
            iconsGridView.setAdapter(new SwitchIconsGridAdapter(getActivity(), SwitchIcon.SWITCH_ICONS_DICTIONARY.get(strKey)));
        }

        iconsGridView.setOnItemClickListener(this);

        return rootView;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked cell's tag is the ViewHolder that getView stored when the cell was inflated.
        SelectIconFragment.ViewHolder holder= (SelectIconFragment.ViewHolder)view.getTag();
        UnitItem selectedSwitch = NorriZoApp.app.switchForAction;
        // The button's tag is the Integer icon index set in updateViewHolder; unboxing it writes
        // the chosen icon into the shared unit before it is sent to the CU or passed to the next
        // screen.
        selectedSwitch.iconIndex = (Integer)holder.switchIconButton.getTag();

        // The unit is registered on the CU only when backFragmentClass is not
        // ScenarioNameSetupFragment and the unit is physical; every other case skips the CU call
        // and moves to switch selection for a scenario.
        if (backFragmentClass != ScenarioNameSetupFragment.class && NorriZoApp.app.switchForAction.isPhysical()) {
            showProgress();

            CuInterface.addNewUnit(new AddUnitParams(NorriZoApp.app.switchForAction), new CuResponseHandler() {
                @Override
                public void onReceive(Object response, boolean errorMessage) {

                    // Progress is hidden first, so the spinner is cleared on success and on
                    // failure alike.
                    hideProgress();
                    if (!errorMessage) {
                        if (NorriZoApp.app.switchForAction.isTimedSwitch()) {
                            // A timed switch first shows the options screen with the once button
                            // hidden; the return skips the other unit kinds.
                            TimedSwitchOptionsFragment fragment = new TimedSwitchOptionsFragment().setOnceButtonVisability(false);
                            final FragmentManager fragmentManager = getFragmentManager();
                            fragment.setmOnOperateListener(new TimedSwitchOptionsFragment.OnOperateListener() {
                                @Override
                                public void onOperate(int type) {
                                    // Only an operate type of 1 moves on to the completion screen;
                                    // any other type leaves the wizard on the options screen.
                                    if (type == 1) {
                                        forwardToFragment(new SwitchSetupCompleteFragment(), fragmentManager);
                                    }
                                }
                            });
                            // the CU may have made the unit's zone: its permissions are read from the reloaded home
                            CuInterface.getAll((all, failed) -> forwardToFragment(fragment));
                            return;
                        } else if (NorriZoApp.app.switchForAction.type == EndUnitType.SOMFY.getValue()) {
                            // Somfy and thermostat units need the id the CU assigned, so it is
                            // copied from the reply, which must be a UnitItemResponse, before the
                            // next screen is built.
                            NorriZoApp.app.switchForAction.unitId = ((UnitItemResponse) response).unitId;
                            ConfigureSomfyFragment fragment = new ConfigureSomfyFragment();
                            forwardToFragment(fragment);
                        } else if (NorriZoApp.app.switchForAction.type == EndUnitType.THERMOSTAT.getValue()) {
                            NorriZoApp.app.switchForAction.unitId = ((UnitItemResponse) response).unitId;
                            // The thermostat's current status is read before its settings screen
                            // opens; if the read fails, the screen still opens using the unit's
                            // existing value.
                            CuInterface.getUnitStatus(NorriZoApp.app.switchForAction, (statusResponse, failed) -> {
                                if (!failed) {
                                    SingleEuStatus status = (SingleEuStatus) statusResponse;
                                    // sensor2 bytes go into the upper half of the stored value
                                    int sensorBits = ((status.sensor2 & 0xff) << 8) | ((status.sensor2 & 0xff00) >> 8);
                                    int stateValue = status.value | (sensorBits << 16);
                                    NorriZoApp.app.switchForAction.value = stateValue;
                                }
                                ThermostatSettingsWizardFragment fragment = new ThermostatSettingsWizardFragment();
                                fragment.setThermostat(new Thermostat(NorriZoApp.app.switchForAction));
                                forwardToFragment(fragment);
                            });

                        } else {

                            forwardToFragment(new SwitchSetupCompleteFragment());
                        }
                    } else {
                        // getActivity returns null once the fragment is detached, which can happen
                        // before the reply arrives, so the failure toast is posted to the UI
                        // thread only while an activity is still attached.
                        final Activity activity = getActivity();

                        if(activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                }
            });
        } else {
            forwardToFragment(new ScenarioSelectSwitchesFragment());
        }
    }

    /**
     * Caches the icon button of one grid cell so recycled cells skip findViewById.
     */
    private class ViewHolder {
        public ImageButton switchIconButton;
    }
    /**
     * Supplies one icon cell per SwitchIcon in the list it is given; that list must be non-null,
     * since getCount and getItem call it directly.
     */
    private class SwitchIconsGridAdapter extends BaseAdapter {

        private List<SwitchIcon> _icons = null;
        private static final int LAYOUT_RESOURCE = R.layout.switch_icon_layout;

        public SwitchIconsGridAdapter(Context context, List<SwitchIcon> icons) {
            _icons = icons;
        }

        @Override
        public int getCount() {
            return _icons.size();
        }

        @Override
        public Object getItem(int i) {
            return _icons.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id, since the icons have no id of their own.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View rowView = view;
            ViewHolder holder;
            // A null view means the grid has no cell to recycle, so one is inflated and its holder
            // attached; a recycled cell already carries its holder as its tag.
            if(rowView == null) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                rowView = layoutInflater.inflate(SwitchIconsGridAdapter.LAYOUT_RESOURCE, null);
                holder = new ViewHolder();
                holder.switchIconButton = (ImageButton)rowView.findViewById(R.id.switchIconButton);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder)rowView.getTag();
            }

            updateViewHolder(holder, _icons.get(position), position);
            return rowView;
        }

        /**
         * Sets the button's tag to the icon index that onItemClick reads and builds a state
         * drawable from the pressed and unpressed bitmaps for this unit type and icon.
         */
        private void updateViewHolder(ViewHolder holder, SwitchIcon icon,final int position) {
            if (icon != null) {
                holder.switchIconButton.setTag(icon.iconIndex);

                StateListDrawable states = new StateListDrawable();
                holder.switchIconButton.setImageDrawable(states);

                Activity activity = getActivity();
                int type = NorriZoApp.app.switchForAction.type;
                int iconIndex = icon.iconIndex;

                // The same type and index are requested twice, once with the pressed flag true and
                // once false, so each icon shows a different bitmap while touched.
                Bitmap pressedBitmap = Globals.getImageBySwitchType(activity, type, iconIndex, true);
                Bitmap unpressedBitmap = Globals.getImageBySwitchType(activity, type, iconIndex, false);

                states.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getActivity().getResources() ,unpressedBitmap));
                states.addState(new int[]{ android.R.attr.state_pressed}, new BitmapDrawable(getActivity().getResources() ,pressedBitmap));
                states.addState(new int[]{-android.R.attr.state_selected}, new BitmapDrawable(getActivity().getResources() ,unpressedBitmap));
                states.addState(new int[]{ android.R.attr.state_selected}, new BitmapDrawable(getActivity().getResources() ,pressedBitmap));

            } else {
                // A null icon clears the tag and shows the default off image and background.
                holder.switchIconButton.setTag(null);
                holder.switchIconButton.setImageResource(R.drawable.icons_off_1);
                holder.switchIconButton.setBackgroundResource(R.drawable.switch_off);

            }
        }
    }


}
