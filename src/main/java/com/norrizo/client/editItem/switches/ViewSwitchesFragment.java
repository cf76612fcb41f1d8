/*
 * Lists the controlled items of the shared NorriZoApp.app.switchForAction, with an optional button
 * that opens EditSwitchesActivity. switchForAction must already be set when the view is created.
 * onCreateView sets the group flag for group and lock scenarios and copies each item's name, zone
 * and icon from Globals before binding the items to a SwitchActionListAdapter. onResume rebinds
 * the adapter to the current controlledItems so that edits show when the user comes back.
 */
package com.norrizo.client.editItem.switches;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.UnitItem;

public class ViewSwitchesFragment extends Fragment {

	public ViewSwitchesFragment() {
	}

	ListView switchesList;

	public void onResume() {
		super.onResume();
		notifyDataSetChanged();
	}

	/**
	 * Hands the adapter the list switchForAction holds now, rather than the one given at creation,
	 * so a replaced list is also picked up.
	 */
	public void notifyDataSetChanged(){
		if (switchesList != null){
			OrLogger.debug(
					"switchForAction.controlledItems : " + NorriZoApp.app.switchForAction.controlledItems.size());
		}
		((SwitchActionListAdapter) switchesList.getAdapter())
				.setmItems(NorriZoApp.app.switchForAction.controlledItems)
				.notifyDataSetChanged();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_edit_item_switches,
				container, false);
		// Stays true when the fragment has no arguments at all.
		boolean editMode = true;
		
		// Recomputed on each view creation, so the flag always follows the current scenario type.
		if (NorriZoApp.app.switchForAction.isGroupScenario()
				|| NorriZoApp.app.switchForAction.isLockScenario()) {
			NorriZoApp.app.switchForAction.isGroup = true;
		} else {
			NorriZoApp.app.switchForAction.isGroup = false;

		}
		switchesList = (ListView) view.findViewById(R.id.switchesList);
		switchesList.setDividerHeight(1);
		// Fill name for all
		for (ControlledItemOperation unitItemOperation : NorriZoApp.app.switchForAction.controlledItems) {

			// Items are matched by unitId together with type. An item with no match gets empty
			// names and icon index 1.
			UnitItem temp = Globals.getUnitItem(unitItemOperation.unitId,
					unitItemOperation.type);
			if (temp != null) {
				unitItemOperation.name = temp.name;
				unitItemOperation.zoneName = temp.zoneName;
                unitItemOperation.iconIndex = temp.iconIndex;
			} else {
				unitItemOperation.name = "";
				unitItemOperation.zoneName = "";
                unitItemOperation.iconIndex = 1;

			}
		}

		SwitchActionListAdapter adapter = new SwitchActionListAdapter(
				getActivity(), NorriZoApp.app.switchForAction.controlledItems);
		switchesList.setAdapter(adapter);

		Button editButton = (Button) view.findViewById(R.id.editUnitButton);
		Bundle args = getArguments();
		if (args != null) {
			// Bundle.getBoolean returns false for a missing key. So arguments that lack this key
			// hide the button, while having no arguments shows it.
			editMode = args.getBoolean("editItemActivity Edit mode");
		}

		// INVISIBLE, unlike GONE, keeps the button's space in the layout.
		editButton.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent showPopup = new Intent(getActivity(), EditSwitchesActivity.class);
				// Not started for a result; the refresh on return comes from onResume.
				NorriZoApp.app.startActivityIntent(getActivity(), showPopup);
			}

		});

		return view;
	}

}
