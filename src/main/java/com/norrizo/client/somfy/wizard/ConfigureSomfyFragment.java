/*
 * Wizard step that lets the user send commands to the unit being set up, then move on to the
 * completion step. onCreateView takes the unit from the app-wide switchForAction and inflates the
 * layout. It wires seven buttons so that each tap stores that button's fixed code in the unit's
 * value and sends the unit through UnitItemService.updateUnitItem. The "next" button forwards to
 * SwitchSetupCompleteFragment, with this class as its back target.
 */
package com.norrizo.client.somfy.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.unitItem.UnitItemService;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.addswitch.SwitchSetupCompleteFragment;
import com.norrizo.data.UnitItem;

public class ConfigureSomfyFragment extends BaseWizardFragment {

	protected View rootView;
	private UnitItem unitItem = null;

	public ConfigureSomfyFragment() {
	}

	public void setUnitItem(UnitItem unitItem) {
		this.unitItem = unitItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The unit is read from the app-wide field each time the view is built, so an earlier step
		// must have set it; if it is null, a later button tap fails on the value assignment.
		this.setUnitItem(NorriZoApp.app.switchForAction);

		rootView = inflater.inflate(R.layout.fragment_setup_somfy, container, false);

		// These selected states are short-lived: registerButton below sets each of the same seven
		// buttons back to unselected.
		setSelected(R.id.somfyMyButton);
		setSelected(R.id.somfyUpButton);
		setSelected(R.id.somfyDownButton);
		setSelected(R.id.somfyProgramButton);
		setSelected(R.id.somfyMyUpButton);
		setSelected(R.id.somfyUpDownButton);
		setSelected(R.id.somfyMyDownButton);

		Button button = (Button) rootView.findViewById(R.id.somfyConfigEditButton);
		button.setText(R.string.next);
		
		// Codes are passed through unchanged; a tap on the program button, for example, sends the
		// unit with value 0x1008.
		registerButton(R.id.somfyMyButton, 1);
		registerButton(R.id.somfyUpButton, 2);
		registerButton(R.id.somfyDownButton, 4);
		registerButton(R.id.somfyProgramButton, 0x1008);
		registerButton(R.id.somfyMyUpButton, 0x1006);
		registerButton(R.id.somfyUpDownButton, 0x1003);
		registerButton(R.id.somfyMyDownButton, 0x1005);
		
		final ConfigureSomfyFragment fragment = this;

		button.setOnClickListener((v) -> {
			SwitchSetupCompleteFragment newFragment = new SwitchSetupCompleteFragment();
			newFragment.setBackFragmentClass(ConfigureSomfyFragment.class);
			fragment.forwardToFragment(newFragment);
		});

		return rootView;
	}
	
	private void setSelected(int buttonId) {
		View v = rootView.findViewById(buttonId);
		v.setSelected(true);
	}

	/**
	 * Makes the button clickable, enabled and unselected. Each tap overwrites unitItem.value and
	 * sends the whole unit at once, so the last button tapped decides the stored value.
	 */
	private void registerButton(int buttonId, final int state) {
		final View button = rootView.findViewById(buttonId);
		button.setClickable(true);
		button.setEnabled(true);
		button.setSelected(false);
		
		final ConfigureSomfyFragment fragment = this;

		button.setOnClickListener((v) -> {
			fragment.unitItem.value = state;
			UnitItemService.updateUnitItem(fragment.unitItem);
		});
			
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
