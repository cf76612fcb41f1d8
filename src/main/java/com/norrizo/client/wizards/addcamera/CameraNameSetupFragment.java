/*
 * First camera wizard step: setDiscoveredCamera turns an optional discovered camera into a
 * CameraDevice kept in NorriZoApp.app.switchForAction, and onCreateView reads that shared object
 * back to prefill the form. The next button validates name, zone, external IP and port, writes the
 * values into the same device and forwards it to CameraAuthSetupFragment. A camera without
 * discovery data is marked custom. For a custom camera the external IP field is shown, and both IP
 * and port become mandatory.
 */
package com.norrizo.client.wizards.addcamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.camera.DiscoveredCamera;
import com.norrizo.client.cuInterface.protocol.camera.CameraDevice;
import com.norrizo.client.widgets.ComboBox;
import com.norrizo.client.wizards.BaseWizardFragment;

import java.util.regex.Pattern;

public class CameraNameSetupFragment extends BaseWizardFragment {
	final String TAG = "CameraNameSetupFragment";

	public static CameraNameSetupFragment newInstance(Class<?> backFragmentClass) {
		CameraNameSetupFragment fragment = new CameraNameSetupFragment();
		fragment.backFragmentClass = backFragmentClass;
		return fragment;
	}
	
	/**
	 * Copies name, host and port from the discovered camera; with null the device gets no local
	 * address and is flagged custom instead.
	 */
	public void setDiscoveredCamera(DiscoveredCamera discoveredCamera) {
		CameraDevice cameraDevice = new CameraDevice();

		if (discoveredCamera != null) {
			cameraDevice.name = discoveredCamera.getName();
			cameraDevice.localIp = discoveredCamera.getHost();
			cameraDevice.localPort = discoveredCamera.getPort();
		} else {
			cameraDevice.isCustom = true;
		}

		// Shared app-level slot, so the device outlives this fragment instance and onCreateView
		// finds it there.
		NorriZoApp.app.switchForAction = cameraDevice;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    private static final  Pattern PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?" +
                    "\\d\\d?|2[0-4]\\d|25[0-5])$");

    public static boolean validateIP4 (final String ip){
        return PATTERN.matcher(ip).matches();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_camera_new_layout, container, false);
		super.init(true, true);
		setTitleText(getString(R.string.title_new_camera));
		
		// Requires setDiscoveredCamera to have run earlier; values saved on a previous pass
		// through this step are shown again.
		CameraDevice cameraDevice = (CameraDevice)NorriZoApp.app.switchForAction;
		boolean isCustom = cameraDevice.isCustom;

		final EditText nameEditText = rootView.findViewById(R.id.cameraNameEditText);
		final ComboBox locationEditText = rootView.findViewById(R.id.cameraLocation);
		final EditText descriptionEditText = rootView.findViewById(R.id.cameraDescriptionEditText);
		
		final EditText extenralIpEditText = rootView.findViewById(R.id.cameraExternalIpEditText);
		final EditText extenralPortEditText = rootView.findViewById(R.id.cameraExternalPortEditText);
		
		locationEditText.updateSuggestionSource();
		
		nameEditText.setText(cameraDevice.name);
		locationEditText.setText(cameraDevice.zoneName);
		descriptionEditText.setText(cameraDevice.description);
		
		// Port 0 means unset and leaves the field empty, matching the 0 stored when the field is
		// left blank.
		if (cameraDevice.externalPort != 0){
			extenralPortEditText.setText(cameraDevice.externalPort + "");
		}
		
		// For discovered cameras the external IP field is hidden; an empty IP passes the checks
		// below because only custom cameras require one.
		if (isCustom) {
			extenralIpEditText.setText(cameraDevice.externalIp);
		} else {
			extenralIpEditText.setVisibility(View.GONE);
		}
		
		Button nextButton = rootView.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(v -> {
			String name = nameEditText.getText().toString().trim();
			String zoneName = locationEditText.getText().trim();
			String externalIp =  extenralIpEditText.getText().toString().trim();
			String externalPort =  extenralPortEditText.getText().toString().trim();

			// Checks run in order and only the first failing one is reported; "Two Way Zone" is
			// refused unless isTwoWaySelected is set on the shared device.
			if (name.length() == 0) {
				nameEditText.setError(getString(R.string.hint_error_input_name));
			}else if (zoneName.length() == 0 || (zoneName.equalsIgnoreCase("Two Way Zone") && !NorriZoApp.app.switchForAction.isTwoWaySelected)) {
				Toast.makeText(getActivity(), getString(R.string.choose_another_zone_name), Toast.LENGTH_LONG).show();
            } else  if (externalIp.length() != 0 && !validateIP4(externalIp)) {
				extenralIpEditText.setError(getString(R.string.hint_error_input_ip));
			} else  if (externalIp.length() == 0 && isCustom) {
				extenralIpEditText.setError(getString(R.string.hint_error_input_name));
			} else  if (externalPort.length() == 0 && isCustom) {
				extenralPortEditText.setError(getString(R.string.hint_error_input_name));
			} else {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
							
				cameraDevice.name = name;
				cameraDevice.description = descriptionEditText.getText().toString();
				cameraDevice.zoneName = zoneName;

				if (isCustom) {
					cameraDevice.externalIp = externalIp;
				}
				// A blank port is stored as 0; a discovered camera may leave it blank, while a
				// custom one cannot reach this point with it blank.
				cameraDevice.externalPort = externalPort.length() > 0 ? Integer.valueOf(externalPort) : 0;

				NorriZoApp.app.switchForAction = cameraDevice;

				CameraAuthSetupFragment frag = new CameraAuthSetupFragment();
				frag.setCameraDevice(cameraDevice);
				// Back from the credentials step returns to this class.
				frag.setBackFragmentClass(CameraNameSetupFragment.class);
				forwardToFragment(frag);
			}
		});

		return rootView;
	}


}
