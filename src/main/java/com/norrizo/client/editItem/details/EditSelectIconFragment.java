/*
 * Lists the icons allowed for one unit item in a grid and records the tapped one on that item.
 * SwitchIconGroupSelector picks a group name from the item, and that name selects a list in
 * SwitchIcon.SWITCH_ICONS_DICTIONARY. SwitchIconsGridAdapter draws each entry as an image button
 * tagged with its iconIndex. A tap reads that tag back, stores it in the item's iconIndex and
 * returns to a new EditItemDetailsFragment built on the same item object.
 */
package com.norrizo.client.editItem.details;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.client.wizards.model.SwitchIconGroupSelector;
import com.norrizo.data.UnitItem;

import java.util.List;

public class EditSelectIconFragment extends BaseSlideAnimatedFragment implements AdapterView.OnItemClickListener {

	private UnitItem mUnitItem;
	/**
	 * Starts as "Standard" and is replaced by the selector's group whenever the grid is built.
	 */
	String iconGroup = "Standard";

	public static EditSelectIconFragment newInstance(UnitItem unitItem) {
		EditSelectIconFragment fragment = new EditSelectIconFragment();
		fragment.mUnitItem = unitItem;
		fragment.setRetainInstance(true); // the item is kept only here: the fragment outlives its activity's recreation

		return fragment;
	}

	public EditSelectIconFragment() {
		super();
		// Sets the base class's backFragmentClass to the details fragment.
		backFragmentClass = EditItemDetailsFragment.class;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_edit_select_icon, container, false);

		GridView iconsGridView = (GridView) v.findViewById(R.id.iconsGridView);
		// A transparent selector hides the grid's own highlight, leaving feedback to each button's
		// pressed image.
		iconsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		TextView nameTextView = (TextView) v.findViewById(R.id.nameTextView);
		TextView locationView = (TextView) v.findViewById(R.id.textViewLocation);
		TextView typeTextView = (TextView) v.findViewById(R.id.typeTextView);

		typeTextView.setText(mUnitItem.getTypeName(getActivity()));
		nameTextView.setText(mUnitItem.name);
		locationView.setText(mUnitItem.zoneName);
		updateIconGroup(iconsGridView);

		return v;
	}

	private void updateIconGroup(GridView iconsGridView) {

		// Set the groupType
		SwitchIconGroupSelector selector = new SwitchIconGroupSelector(mUnitItem);
		iconGroup = selector.getIconGroup();
		SwitchIconsGridAdapter adapter = new SwitchIconsGridAdapter(getActivity(), SwitchIcon.SWITCH_ICONS_DICTIONARY.get(iconGroup));
		iconsGridView.setAdapter(adapter);
		iconsGridView.setOnItemClickListener(this);

	}

	@Override
    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
        // The view tag holds the ViewHolder, and the button's tag holds the iconIndex set in
        // updateViewHolder. So a tap on cell 3 whose icon has iconIndex 7 stores 7, not 3.
        ViewHolder holder = (ViewHolder) v.getTag();
        mUnitItem.iconIndex = (Integer) holder.switchIconButton.getTag();
        // Passing the same item object back carries the new iconIndex into the details form.
        backToFragment(EditItemDetailsFragment.newInstance(mUnitItem));
    }

	private class SwitchIconsGridAdapter extends BaseAdapter {

		private List<SwitchIcon> _icons;
		private static final int LAYOUT_RESOURCE = R.layout.switch_icon_layout;

		public SwitchIconsGridAdapter(Context context, List<SwitchIcon> list) {
			_icons = list;
		}

		@Override
		public int getCount() {
			return _icons.size();
		}

		@Override
		public Object getItem(int index) {
			return _icons.get(index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = convertView;
			// Inflates a cell and its holder only when no recycled view is offered. A recycled
			// cell reuses its holder and is rebound below.
			if (v == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				v = inflater.inflate(LAYOUT_RESOURCE, null);
				holder = new ViewHolder();
				holder.switchIconButton = (ImageButton) v.findViewById(R.id.switchIconButton);
				v.setTag(holder);
			}
			else {
				holder = (ViewHolder) v.getTag();
			}
			updateViewHolder(holder, _icons.get(position), position);
			return v;
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position.
			return position;
		}

		// Bind the icon to the View Holder
		private void updateViewHolder(ViewHolder holder, SwitchIcon icon, int position) {

			// A null entry in the list gets iconIndex 1 as its tag and fixed off-state images.
			if (icon != null) {
				holder.switchIconButton.setTag(icon.iconIndex);

				StateListDrawable myImageButtonDrawable = new StateListDrawable();

				Activity activity = getActivity();

				int type = mUnitItem.type;

				int iconIndex = icon.iconIndex;

				// Both bitmaps come from the item's type combined with this icon's index.
				Bitmap iconOn = Globals.getImageBySwitchType(activity, type, iconIndex, true);

				Bitmap iconOff = Globals.getImageBySwitchType(activity, type, iconIndex, false);

				// A StateListDrawable uses the first entry whose states match, so a pressed button
				// shows iconOn and any other state shows iconOff.
				myImageButtonDrawable.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(getActivity().getResources(), iconOff));

				myImageButtonDrawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getActivity().getResources(), iconOn));

				myImageButtonDrawable.addState(new int[] { -android.R.attr.state_selected }, new BitmapDrawable(getActivity().getResources(), iconOff));

				myImageButtonDrawable.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(getActivity().getResources(), iconOn));

				holder.switchIconButton.setImageDrawable(myImageButtonDrawable);
			}
			else {
				holder.switchIconButton.setTag(1);
				holder.switchIconButton.setImageResource(R.drawable.icons_off_1);
				holder.switchIconButton.setBackgroundResource(R.drawable.switch_off);

			}
		}
	}

	/**
	 * Holds the cell's button so recycled cells skip the findViewById lookup.
	 */
	private class ViewHolder {
		ImageButton switchIconButton;
	}

}
