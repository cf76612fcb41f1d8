package com.norrizo.client.wizards.addswitch;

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
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AddUnitParams;
import com.norrizo.client.widgets.ComboBox;
import com.norrizo.client.widgets.RobotoEditText;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.SelectIconFragment;
import com.norrizo.data.EndUnitType;

/**
 * New switch wizard: name and location of the paired unit, then its icon (SelectIconFragment).
 * A repeater has no icon to choose: it is added from here.
 */
public class SwitchNameSetupFragment extends BaseWizardFragment {

	public SwitchNameSetupFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final boolean isRepeater = NorriZoApp.app.switchForAction.getHardwareType() == EndUnitType.HardwareType.REPEATER;
		if (!isRepeater) {
			setBackFragmentClass(SwitchTypeSetupFragment.class);
		}

		rootView = inflater.inflate(R.layout.fragment_new_switch_name, container, false);

		super.init(true, true);

		this.setTitleText(getString(R.string.title_screen_new_switch));

		final ComboBox locationsComboBox = (ComboBox) rootView.findViewById(R.id.switchLocation);
		locationsComboBox.updateSuggestionSource();

		setQualityPanelWithSwitch(NorriZoApp.app.switchForAction.rssiEu);

		final RobotoEditText switchNameEditText = (RobotoEditText) rootView.findViewById(R.id.switchNameEditText);
		switchNameEditText.setHint(R.string.sw_name);
		((TextView) rootView.findViewById(R.id.typeTextView)).setText(NorriZoApp.app.switchForAction.getTypeName(getActivity()));

		switchNameEditText.setText(NorriZoApp.app.switchForAction.name);

		locationsComboBox.setText(NorriZoApp.app.switchForAction.zoneName);

		final SwitchNameSetupFragment fragment = this;
		((RelativeLayout) rootView.findViewById(R.id.nextNewSwitchNameRelativeLayout)).setOnClickListener(v -> {
			if (switchNameEditText.getText().toString().trim().length() == 0) {
				switchNameEditText.setError(fragment.getString(R.string.hint_error_input_name));
			} else if (locationsComboBox.getText().trim().length() == 0
					|| locationsComboBox.getText().equalsIgnoreCase("Two Way Zone")) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.choose_another_zone_name), Toast.LENGTH_LONG).show();
			} else {
				((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(switchNameEditText.getWindowToken(), 0);
				NorriZoApp.app.switchForAction.name = switchNameEditText.getText().toString();
				NorriZoApp.app.switchForAction.zoneName = locationsComboBox.getText();
				if (isRepeater) {
					addRepeater();
				} else {
					SelectIconFragment newFragment = new SelectIconFragment();
					newFragment.setBackFragmentClass(SwitchNameSetupFragment.class);
					fragment.forwardToFragment(newFragment);
				}
			}
		});
		return rootView;
	}

	private void addRepeater() {
		// the app draws a unit without an icon with the first icon
		if (NorriZoApp.app.switchForAction.iconIndex < 1) {
			NorriZoApp.app.switchForAction.iconIndex = 1;
		}
		showProgress();
		CuInterface.addNewUnit(new AddUnitParams(NorriZoApp.app.switchForAction), new CuResponseHandler() {
			@Override
			public void onReceive(Object response, boolean errorMessage) {
				hideProgress();
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!errorMessage) {
								forwardToFragment(new SwitchSetupCompleteFragment());
							} else {
								Toast.makeText(activity, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});
	}
}
