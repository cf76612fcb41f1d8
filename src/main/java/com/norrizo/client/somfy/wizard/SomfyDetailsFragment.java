/*
 * First wizard step for a new unit: it collects the unit's name and zone, stores them on the
 * app-wide switchForAction and forwards to SelectIconFragment. If no unit is pending, onCreateView
 * first creates one, with unitId -1 and its type value from EndUnitType. The fields are filled
 * from that pending unit, so coming back to this step shows what was entered before. A static
 * field keeps the instance that newInstance made last, for getInstance.
 */
package com.norrizo.client.somfy.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.widgets.ComboBox;
import com.norrizo.client.widgets.RobotoEditText;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.SelectIconFragment;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

public class SomfyDetailsFragment extends BaseWizardFragment {

	/**
	 * Holds the instance that newInstance created last. getInstance returns null until newInstance
	 * runs, and instances made with the constructor are never recorded here.
	 */
	static SomfyDetailsFragment fragment = null;

	public static SomfyDetailsFragment getInstance() {
		return fragment;
	}

	public static SomfyDetailsFragment newInstance() {
		fragment = new SomfyDetailsFragment();
		return fragment;
	}

	public SomfyDetailsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A pending unit is kept as it is, so its name and zone survive back navigation. A new
		// unit is created only when none exists.
		if (NorriZoApp.app.switchForAction == null) {
			UnitItem newUnitItem = new UnitItem();
			newUnitItem.unitId = -1;
			newUnitItem.type = EndUnitType.SOMFY.getValue();
			NorriZoApp.app.switchForAction = newUnitItem;
		}
		rootView = inflater.inflate(R.layout.fragment_new_switch_name,
				container, false);

		super.init(true, true);

		this.setTitleText(getString(R.string.new_somfy_setup));

		ComboBox locationsComboBox = (ComboBox) rootView.findViewById(R.id.switchLocation);
		locationsComboBox.updateSuggestionSource();

		// The signal section of the shared layout is hidden, so only the name, type and zone show.
		rootView.findViewById(R.id.signalLinearLayoutMain).setVisibility(
				View.GONE);

		final RobotoEditText switchNameEditText = (RobotoEditText) rootView
				.findViewById(R.id.switchNameEditText);
		switchNameEditText.setHint(R.string.sw_name);
		((TextView) rootView.findViewById(R.id.typeTextView))
				.setText(NorriZoApp.app.switchForAction
						.getTypeName(getActivity()));

		switchNameEditText.setText(NorriZoApp.app.switchForAction.name);

		locationsComboBox.setText(NorriZoApp.app.switchForAction.zoneName);

		final SomfyDetailsFragment fragment = this;
		((RelativeLayout) rootView
				.findViewById(R.id.nextNewSwitchNameRelativeLayout))
				.setOnClickListener(v -> {
					// Checks run in order. A name that is empty after trimming sets an error on
					// the field. Otherwise, a zone that is empty or equals "Two Way Zone" ignoring
					// case (so "two way zone" is refused too) shows a toast. Only when both checks
					// pass is the keyboard hidden and the values saved.
					if (switchNameEditText.getText().toString().trim().length() == 0) {
							switchNameEditText.setError(fragment.getString(R.string.hint_error_input_name));
						} else if (locationsComboBox.getText().trim()
								.length() == 0
								|| locationsComboBox.getText()
										.equalsIgnoreCase(
												"Two Way Zone")) {
							Toast.makeText(
									fragment.getActivity(),
									fragment.getString(R.string.choose_another_zone_name),
									Toast.LENGTH_LONG).show();
						} else {
							((InputMethodManager) fragment.getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											switchNameEditText.getWindowToken(), 0);
							// The check trims, but the untrimmed text is stored, so " Hall " is
							// saved with its spaces.
							NorriZoApp.app.switchForAction.name = switchNameEditText
									.getText().toString();
							NorriZoApp.app.switchForAction.zoneName = locationsComboBox
									.getText();
							// The icon step gets this class as its back target, so going back
							// rebuilds this screen from the saved values.
							SelectIconFragment newFragment = new SelectIconFragment();
							newFragment
									.setBackFragmentClass(SomfyDetailsFragment.class);
							fragment.forwardToFragment(newFragment);
						}
				});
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
}
