/*
 * A wizard help screen that lists switch types, each with a name, help text and icon. The
 * constructor sets the inherited back target to SwitchTypeSetupFragment. onCreateView inflates the
 * layout, calls the base init with no close button but with a back button, and sets the title. It
 * then builds the list from a SwitchTypeList, made from the help type selector and the app's
 * switchForAction value. A private ArrayAdapter draws each row and reuses row views through a
 * ViewHolder stored in the view's tag.
 */
package com.norrizo.client.wizards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.wizards.addswitch.SwitchTypeSetupFragment;
import com.norrizo.client.wizards.model.SwitchForActionTypeSelector;
import com.norrizo.client.wizards.model.SwitchType;

import java.util.List;

public class HelpSwitchTypesFragment extends BaseWizardFragment {

	public HelpSwitchTypesFragment() {
		super();
		// The inherited backFragmentClass field is given the setup step class.
		backFragmentClass = SwitchTypeSetupFragment.class;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment system adds the returned view itself.
		// rootView must be set before init, which looks up views in it.
		rootView = inflater.inflate(R.layout.fragment_help_switch_types, container, false);
		super.init(false,true);
		setTitleText(getString(R.string.title_help));

		ListView helpList = (ListView) rootView.findViewById(R.id.helpList);
		// The divider height is in pixels.
		helpList.setDividerHeight(5);

		// Fill the list with the switch types selected for help
		SwitchTypeList helpSwitchTypes = new SwitchTypeList( getActivity(), SwitchForActionTypeSelector.getHelpType(), NorriZoApp.app.switchForAction);
		// The adapter takes the list returned by helpSwitchTypes.get() as its backing data.
		HelpListAdapter adapter = new HelpListAdapter( getActivity(), helpSwitchTypes.get());

		helpList.setAdapter(adapter);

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

	/**
	 * Help list adapter to draw the view per cell 
	 */
	private class HelpListAdapter extends ArrayAdapter<SwitchType> {
		private static final int LAYOUT_RESOURCE = R.layout.cell_table_help;

		public HelpListAdapter( Context context, List<SwitchType> list) {
			super( context, LAYOUT_RESOURCE, list);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when the list offers no recycled view. Its child views
			// are found once and kept in the tag, so later reuses skip findViewById.
			if (convertView == null) {
				convertView = HelpSwitchTypesFragment.this.getActivity().getLayoutInflater().inflate( LAYOUT_RESOURCE, parent, false);

				holder 				   		 = new ViewHolder();
				holder.nameTextView	  		 = (TextView) 		convertView.findViewById( R.id.nameTextView);
				holder.helpTextView	  		 = (TextView) 		convertView.findViewById( R.id.helpTextView);
				holder.iconSwitchImageView   = (ImageView) 		convertView.findViewById( R.id.iconSwitchImageView);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			SwitchType list_item = super.getItem(position);

			// For a null item, the text fields are cleared so a recycled row does not show the
			// previous item's text.
			if(list_item != null)  {
				holder.nameTextView.setText(list_item.name);
				holder.helpTextView.setText(list_item.help);
				// iconIndex must be a valid index into TypeIconsSource; otherwise the array access
				// throws.
				holder.iconSwitchImageView.setImageResource(SwitchType.TypeIconsSource[list_item.iconIndex]);
			}
			else {
				holder.nameTextView.setText("");
				holder.helpTextView.setText("");
			}

			return convertView;		
		}

		/**
		 * Caches one row's three child views; an instance is stored in the row's tag.
		 */
		private class  ViewHolder {
			TextView  nameTextView ;
			TextView  helpTextView;
			ImageView iconSwitchImageView;
		}
	}
}
