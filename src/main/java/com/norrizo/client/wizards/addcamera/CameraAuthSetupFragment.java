/*
 * Final camera wizard step: collects the camera's username and password, writes them into the
 * CameraDevice handed over by the name step, and registers the device through
 * CuInterface.addNewUnit. On success it opens the main screen and closes the wizard activity; on
 * failure it shows a toast and stays on the form.
 */
package com.norrizo.client.wizards.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.protocol.camera.CameraDevice;
import com.norrizo.client.wizards.BaseWizardFragment;

public class CameraAuthSetupFragment extends BaseWizardFragment {
	final String TAG = "CameraAuthSetupFragment";
	private CameraDevice cameraDevice;
	
	public static CameraAuthSetupFragment newInstance(Class<?> backFragmentClass) {
		CameraAuthSetupFragment fragment = new CameraAuthSetupFragment();
		fragment.backFragmentClass = backFragmentClass;
		return fragment;
	}
	
	/**
	 * Must be called before the view is created, because onCreateView reads this device and the
	 * save handler later edits it.
	 */
	public void setCameraDevice(CameraDevice cameraDevice) {
		this.cameraDevice = cameraDevice;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_camera_auth_layout, container, false);
		super.init(true, true);
		setTitleText(getString(R.string.title_new_camera));

		final EditText usernameEditText = rootView.findViewById(R.id.cameraUsernameEditText);
		final EditText passwordEditText = rootView.findViewById(R.id.cameraPasswordEditText);
		
		// Prefilled with whatever credentials the device already carries.
		usernameEditText.setText(cameraDevice.username);
		passwordEditText.setText(cameraDevice.password);
		
		Button saveButton = rootView.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(v -> {
			String username = usernameEditText.getText().toString().trim();
			String password = passwordEditText.getText().toString().trim();

			// Only the username is required; an empty password is accepted and stored.
			if (username.length() == 0) {
				usernameEditText.setError(getString(R.string.hint_error_input_name));
			} else {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);

				cameraDevice.username = username;
				cameraDevice.password = password;
				
				// Captured before the asynchronous call so the callback uses this activity without
				// calling getActivity later; runOnUiThread is used because the response may arrive
				// off the UI thread.
				Activity activity = getActivity();
				showProgress();
				CuInterface.addNewUnit(cameraDevice, (response, error) -> activity.runOnUiThread(() -> {
					hideProgress();
					if (error) {
						Toast.makeText(activity, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
						return;
					}
					Intent requestIntent = new Intent(activity, MainActivity.class);
					NorriZoApp.app.startActivityIntent(activity, requestIntent);
					activity.finish();
					activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}));
			}
		});

		return rootView;
	}

}
