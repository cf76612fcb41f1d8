/*
 * First wizard step for a new IR device: it checks the name and zone fields, then replaces the
 * app-wide NorriZoApp.app.switchForAction with a fresh IRDevice filled from the form. Before
 * moving on to icon selection it asks the control unit for physical IR items. The asynchronous
 * reply fills that same shared object's backupControlledItems, so later steps read both the form
 * values and the fetched items from switchForAction.
 */
package com.norrizo.client.wizards.addird;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.UnitItemBase;
import com.norrizo.client.cuInterface.protocol.ir.GetPhysicalIRListResponse;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.widgets.ComboBox;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.SelectIconFragment;
import com.norrizo.data.EndUnitType;

public class IRDeviceNameFragment extends BaseWizardFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_irdevice_name, container, false);
		super.init(true, true);
		setTitleText("New IR Device 1.");
		Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
		final EditText switchDescriptionEditText = (EditText) rootView.findViewById(R.id.switchDescriptionEditText);
		final EditText switchNameEditText = (EditText) rootView.findViewById(R.id.switchNameEditText);
		final ComboBox locationBox = (ComboBox) rootView.findViewById(R.id.switchLocation);
		locationBox.updateSuggestionSource();
		
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (switchNameEditText.getText().toString().trim().length() == 0) {
					switchNameEditText.setError(getString(R.string.hint_error_input_name));
				} else if (locationBox.getText().trim().length() == 0 || locationBox.getText().equalsIgnoreCase("Two Way Zone") && !NorriZoApp.app.switchForAction.isTwoWaySelected) {
					Toast.makeText(getActivity(), getString(R.string.choose_another_zone_name), Toast.LENGTH_LONG).show();
				}else {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(switchNameEditText.getWindowToken(), 0);

					// Fill the model
					NorriZoApp app = NorriZoApp.app;
					// Each time Next passes validation a new object is assigned, so fields from
					// any earlier device or attempt are discarded.
					app.switchForAction = new IRDevice();
					app.switchForAction.type = EndUnitType.VIRTUAL_IR_DEVICE.getValue();
					app.switchForAction.name = switchNameEditText.getText().toString();
					app.switchForAction.description = switchDescriptionEditText.getText().toString();
					app.switchForAction.zoneName = locationBox.getText();
					app.switchForAction.isGroup = false;

					SelectIconFragment fragment = new SelectIconFragment();
					fragment.setBackFragmentClass(IRDeviceNameFragment.class);

					// The request is sent before navigating, and its reply arrives later. It
					// writes into whatever switchForAction holds at that moment, normally the
					// device created above.
					requestPhysicalIRItems();
					forwardToFragment(fragment);
				}
			}

		});

		return rootView;
	}

	private void requestPhysicalIRItems() {
		CuInterface.getSupportPhysicalIRItems(new CuResponseHandler() {

			@Override
			public void onReceive(Object data, boolean isError) {
				// On an error reply nothing is changed, so the list keeps its previous contents.
				if (!isError) {
					GetPhysicalIRListResponse response = (GetPhysicalIRListResponse) data;
					// Cleared first, so a repeated reply replaces the list rather than appending
					// to it.
					NorriZoApp.app.switchForAction.backupControlledItems.clear();
					for (UnitItemBase base : response.items) {
						// Each protocol item is resolved through Globals.cuData to its full unit
						// item before being stored.
						NorriZoApp.app.switchForAction.backupControlledItems.add(Globals.cuData.getUnitItem(base));
					}
				}
			}
		});

	}
}
