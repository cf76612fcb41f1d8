/*
 * Shows one list of GroupedEuStatus records, one row per group, with up to three unit slots per
 * row. newInstance stores the list directly on the fragment, and onCreateView hands it to
 * SwitchStatusListAdapter. The adapter inflates rows, caches their child views in a StatusHolder
 * kept as the row's tag, and fills them through StatusHolder.update. setUpUnitView sets each
 * unit's name, its icon, and a red or normal background depending on whether that unit is faulty.
 */
package com.norrizo.client.menu.switchesStatus;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.widgets.SignalQuality;
import com.norrizo.data.GroupedEuStatus;
import com.norrizo.data.SingleEuStatus;

import java.util.Vector;

public class StatusTabFragment extends Fragment {

	/**
	 * Set only by newInstance; if it was never set, the adapter treats it as an empty list.
	 */
	private Vector<GroupedEuStatus> mStatusList = null;

	ListView mSwitchesList;
	
	private class SwitchStatusListAdapter extends ArrayAdapter<GroupedEuStatus> {
		private Vector<GroupedEuStatus> mStatusList;
		private static final int LAYOUT_RESOURCE = R.layout.cell_table_status;
	
		public SwitchStatusListAdapter(Context context, Vector<GroupedEuStatus> statusList) {
			// No list goes to ArrayAdapter itself; the row count and row data come from
			// mStatusList through the overrides below.
			super(context, LAYOUT_RESOURCE);
			mStatusList = statusList;
		}
	
		@Override
		public int getCount() {
			if (mStatusList == null)
				return 0;
			
			return mStatusList.size();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StatusHolder holder = null;
			View rowView = convertView;
	
			// A new row is inflated and its views cached in a holder, while a recycled row gets
			// its holder back from the tag, so findViewById runs once per row view.
			if (rowView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				rowView = inflater.inflate(LAYOUT_RESOURCE, parent, false);
	
				holder = new StatusHolder();
	
				holder.nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);
				holder.name2TextView = (TextView) rowView.findViewById(R.id.name2TextView);
				holder.name3TextView = (TextView) rowView.findViewById(R.id.name3TextView);
				holder.locationTextView = (TextView) rowView.findViewById(R.id.locationTextView);
				holder.switchIconButton = (ImageButton)rowView.findViewById(R.id.switchIconButton);
				holder.switch2IconButton = (ImageButton)rowView.findViewById(R.id.switch2IconButton);
				holder.switch3IconButton = (ImageButton)rowView.findViewById(R.id.switch3IconButton);
				holder.temperatureTextView = (TextView)rowView.findViewById(R.id.temperatureTextView);
				holder.currentTextView = (TextView)rowView.findViewById(R.id.currentTextView);
				holder.signalQuality = (SignalQuality)rowView.findViewById(R.id.signalQuality);
				holder.switch2Container = (LinearLayout)rowView.findViewById(R.id.switch2Container);
				holder.switch3Container = (LinearLayout)rowView.findViewById(R.id.switch3Container);
				rowView.setTag(holder);
			} else {
				holder = (StatusHolder) rowView.getTag();
			}
	
			// The holder must overwrite everything a recycled row may still show from an earlier
			// group.
			holder.update(mStatusList.elementAt(position));
			
			return rowView;
		}
	
		private class StatusHolder {
			TextView nameTextView;
			TextView name2TextView;
			TextView name3TextView;
			TextView locationTextView;
			
			ImageButton switchIconButton;
			ImageButton switch2IconButton;
			ImageButton switch3IconButton;
			TextView temperatureTextView;
			TextView currentTextView;
			SignalQuality signalQuality;
			LinearLayout switch2Container;
			LinearLayout switch3Container;
			
			private void setUpUnitView(TextView nameTextView, ImageButton iconButton, SingleEuStatus euStatus) {
				nameTextView.setText(euStatus.name);
				iconButton.setImageResource(Globals.getDrawableResourceID(getActivity(), euStatus.iconIndex, true));
				
				if (euStatus.isFaulty()) {
					iconButton.setBackground(getActivity().getResources().getDrawable( R.drawable.switch_red));
				} else {
					iconButton.setBackground(getActivity().getResources().getDrawable( R.drawable.switch_on));					
				}
			}
			
			public void update(GroupedEuStatus euStatus) {
				// Both optional slots are hidden first so that a recycled row that showed three
				// units does not keep stale slots for a one-unit group; INVISIBLE keeps their
				// space, so every row keeps the same layout.
				switch2Container.setVisibility(View.INVISIBLE);
				switch3Container.setVisibility(View.INVISIBLE);
				
				currentTextView.setText(euStatus.getCurrentString());
				signalQuality.setValue(euStatus.getSignalQuality());
				locationTextView.setText(euStatus.zoneName);
				
				// Unit 0 fills the first slot, unit 1 the second, and every later unit the third;
				// with four units, the fourth overwrites the third. A two-unit group shows slots
				// one and two and leaves slot three hidden.
				for (int i=0; i < euStatus.units.size(); i++) {
					SingleEuStatus unitStatus = euStatus.units.get(i);
					
					// The first slot has no container to toggle and is always shown.
					if (i == 0) {
						setUpUnitView(nameTextView, switchIconButton, unitStatus);
					} else if (i == 1) {
						setUpUnitView(name2TextView, switch2IconButton, unitStatus);
						switch2Container.setVisibility(View.VISIBLE);
					} else {
						switch3Container.setVisibility(View.VISIBLE);
						setUpUnitView(name3TextView, switch3IconButton, unitStatus);
					}
				}
			}
		}
	}

	public static StatusTabFragment newInstance(Vector<GroupedEuStatus> items) {  
		   StatusTabFragment fragmentDemo = new StatusTabFragment();
		      
		   // The list is kept by reference on the instance, not passed through the arguments
		   // Bundle.
		   fragmentDemo.mStatusList = items;
		   return fragmentDemo;  
	}
		  	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_status_tab, container, false);

		mSwitchesList = (ListView) rootView.findViewById(R.id.switchesStatusList);
		mSwitchesList.setDividerHeight(1);
		mSwitchesList.setAdapter(new SwitchStatusListAdapter(getActivity(), mStatusList));
		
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
	public void onResume() {
		super.onResume();
	}
}
