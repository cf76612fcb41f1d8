/*
 * Lets the user choose which units a scenario item controls, shown as a grid of candidate units
 * with selection flags. onCreateView builds the candidate list once from the units the user may
 * operate, filtered by the kind of scenario. It then marks each candidate that matches an entry in
 * the item's controlledItems. Taps, the select-all controls and the done button all read or write
 * the isSelected flag of the gridDataSource entries, and the adapter is refreshed after each
 * change. Done merges those flags back into controlledItems, runs a global data update and returns
 * to EditSwitchesFragment with the same item object.
 */
package com.norrizo.client.editItem.switches;

import android.app.Activity;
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

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.editItem.data.ItemDataGlobalUpdater;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.Collection;
import java.util.Vector;

public class EditSelectSwitchesFragment extends BaseSlideAnimatedFragment {
	/**
	 * The scenario item being edited. It is set through newInstance, and onCreateView uses it with
	 * no null check.
	 */
	UnitItem currentUnitItem;
    /**
     * Filled only while empty, so building the view again on the same fragment instance reuses the
     * list instead of rebuilding it.
     */
    Vector<UnitItem> gridDataSource = new Vector<UnitItem>();
	StickyGridHeadersGridView switchesGridView;

    public EditSelectSwitchesFragment() {
        backFragmentClass = EditSwitchesFragment.class;
    }

    public static EditSelectSwitchesFragment newInstance(UnitItem currentUnitItem) {
        EditSelectSwitchesFragment fragment = new EditSelectSwitchesFragment();
        fragment.currentUnitItem = currentUnitItem;
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_edit_select_switches, container, false);
        // isGroup is true for group or lock scenarios and false otherwise, by the same rule
        // EditSwitchesFragment uses.
        if (!currentUnitItem.isGroupScenario() && !currentUnitItem.isLockScenario())
            currentUnitItem.isGroup = false;
        else
            currentUnitItem.isGroup = true;

        // Filters run in order: a lock scenario takes only lockable units, and a two-way physical
        // item takes only units that can be physically two-way controlled. Any other item takes
        // physical units plus IR devices, but leaves out IR devices when it is a group scenario.
        // For example, an IR device is kept for a plain scenario and dropped for a group scenario.
        if(gridDataSource.size() ==0) {
            Collection<UnitItem> allUntequipedUnitItems = Globals.cuData.getItemsWithOperatePermissions();
            for(UnitItem unit:allUntequipedUnitItems) {
                if (currentUnitItem.isLockScenario()) {
                    if (unit.isLockable())
                        gridDataSource.add(unit);
                } else if (currentUnitItem.isTwoWayPhysical()) {
                    if (unit.canBePhysicalTwoWayControlled())
                        gridDataSource.add(unit);
                } else
                {
                    if (unit.isPhysical())
                        gridDataSource.add(unit);
                    else if (unit.isIRDevice() && !currentUnitItem.isGroupScenario())
                        gridDataSource.add(unit);
                }
            }
        }

		// Flags are cleared first so that only the matches found below show as selected, whatever
		// state the units carried before.
		for (UnitItem sw : gridDataSource)
			sw.isSelected = false;
		
		boolean hasSelectedSwitches = false;

        // let's mark selected switches...
		for (UnitItem sw : gridDataSource) {
			// The inner loop stops at the first controlled entry for the same unit.
			// hasSelectedSwitches records whether any match was found, and it later sets the
			// starting state of the select-all button.
			for (ControlledItemOperation cio : currentUnitItem.controlledItems) {
                if (sw.unitIsTheSame(cio)) {
					OrLogger.debug("Selected!");
					sw.isSelected = true;
					hasSelectedSwitches = true;
					break;
				}
			}
		}
		
		switchesGridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.switchesGridView);
		switchesGridView.setAdapter(new SwitchesGridAdapter(this.getActivity(), gridDataSource));  
		switchesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A two-way zone allows only a single selected item
                if (currentUnitItem.isTwoWayZone()) {
                    // After every flag is cleared, the tapped entry is always false, so the toggle
                    // always selects it. Any tap leaves exactly that one unit selected.
                    for (UnitItem sw : gridDataSource)
                        sw.isSelected = false;
                    gridDataSource.get(position).isSelected = !gridDataSource.get(position).isSelected;
                } else
                    gridDataSource.get(position).isSelected = !gridDataSource.get(position).isSelected;

                BaseAdapter adp = (BaseAdapter) switchesGridView.getAdapter();
				adp.notifyDataSetChanged();
			}
		});

		
		((TextView)rootView.findViewById(R.id.nameTextView)).setText(currentUnitItem.name);
		((TextView)rootView.findViewById(R.id.textViewLocation)).setText(currentUnitItem.zoneName);
		((ImageView)rootView.findViewById(R.id.iconImageView)).setImageResource(SwitchIcon.SWITCH_ICONS_DICTIONARY.get("All").get(currentUnitItem.iconIndex - 1).imageON);
        Button doneBtn = (Button) rootView.findViewById(R.id.saveButton);
        doneBtn.setText(getString(R.string.btn_update_scenario));

		Button cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
		cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToFragment(EditSwitchesFragment.newInstance(currentUnitItem));
            }
        });

        final ImageButton selectAllButton = (ImageButton) rootView.findViewById (R.id.selectAllButton);
        TextView selectAllText = (TextView) rootView.findViewById(R.id.selectAllText);
        // Select-all is hidden for a two-way item that is not virtual and for a two-way physical
        // item. For every other item it starts pressed when at least one candidate is already
        // selected.
        if ((currentUnitItem.getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY && !currentUnitItem.isVirtual()) || currentUnitItem.getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY_PHYSICAL) {
            selectAllText.setVisibility(View.INVISIBLE);
            selectAllButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            selectAllText.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setSelected (hasSelectedSwitches);
        }
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text and the button flip the same button state and then copy it to every
                // candidate, so select-all either selects all of them or clears all of them.
                selectAllButton.setSelected(!selectAllButton.isSelected());
                for (UnitItem sw : gridDataSource)
                    sw.isSelected = selectAllButton.isSelected();
                BaseAdapter adp = (BaseAdapter) switchesGridView.getAdapter();
                adp.notifyDataSetChanged();
            }
        });

        selectAllButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected (!v.isSelected());
                for (UnitItem sw : gridDataSource)
                    sw.isSelected = selectAllButton.isSelected();
                BaseAdapter adp = (BaseAdapter) switchesGridView.getAdapter();
                adp.notifyDataSetChanged();
            }
        });

		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A selected unit that is not yet controlled is appended as a new operation, and a
				// controlled unit that is no longer selected is removed at its index. Other
				// entries keep their operations. The index is looked up again for each unit, so
				// earlier removals do not shift later lookups.
				for (UnitItem sw : gridDataSource) {

					int nIndex = currentUnitItem.getControlledUnitItemIndex (sw);
					if (nIndex == -1) {
						if (sw.isSelected)
							currentUnitItem.controlledItems.add(new ControlledItemOperation(sw));

					} else {
						if (!sw.isSelected)
							currentUnitItem.controlledItems.remove (nIndex);
					}
				}

				// When no controlled units remain, nothing is saved and the screen stays open.
				if (currentUnitItem.controlledItems.size() > 0) {
                    ItemDataGlobalUpdater dataUpdater = new ItemDataGlobalUpdater (currentUnitItem, new ItemDataGlobalUpdater.OnFinishLoadCallback() {
                        @Override
                        public void onFinishLoad() {
                            SetDefaultIRCommandScenario.setUnitItem(currentUnitItem).set();
                            Activity activity = EditSelectSwitchesFragment.this.getActivity();
                            // The callback may arrive after the fragment has lost its activity; in
                            // that case there is nothing to navigate and it stops. Navigation is
                            // posted to the UI thread because the callback may run on another
                            // thread.
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backToFragment(EditSwitchesFragment.newInstance(currentUnitItem));
                                }
                            });
                        }
                    });
                    dataUpdater.load();
				}
			}
		});

		return rootView;
	}
	
	@Override
	public void performBack() {
		// Any exception from the transition is printed and swallowed, so the back action never
		// throws to its caller.
		try {
            backToFragment(EditSwitchesFragment.newInstance(currentUnitItem));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
