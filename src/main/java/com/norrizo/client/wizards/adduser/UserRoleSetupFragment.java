/*
 * Second step of the add-user wizard: it sets the role, the number of devices per key and, where
 * supported, zone permissions for the draft user in NorriZoApp.app.userForActions. Zone
 * permissions are built from the unit's zone list before the view exists, and this same list is
 * handed to UpdateUserZonesPermissionsDialog. Save copies the choices into the draft and sends it
 * with CuInterface.createNewUser. On success it stores the returned key and expiration time and
 * moves to UserDefineCompletionFragment; on a create-user error it shows an alert, and close ends
 * the wizard.
 */
package com.norrizo.client.wizards.adduser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.users.CreateUserResponse;
import com.norrizo.client.cuInterface.protocol.users.UserParams;
import com.norrizo.client.users.UpdateUserZonesPermissionsDialog;
import com.norrizo.client.users.ZonePermission;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.data.CuData;
import com.norrizo.data.NorriZoZone;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.data.users.ZonePermissionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * A {@link Fragment} subclass.
 */
public class UserRoleSetupFragment extends BaseWizardFragment {

	Button saveButton;
	EditText comboTypes;
	Button permissionsButton;

	/**
	 * Holds one entry per zone of the unit; save turns the entries into the zone-id-to-permission
	 * map sent with the user.
	 */
	private ArrayList<ZonePermission> zonePermissions;

	public UserRoleSetupFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before inflation because it needs only the draft user and the zone data, not any
		// views.
		initZonesPermissions();

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_user_role_setup, container, false);
		super.init(true, true);
		titleTextView.setText(getString(R.string.new_user_setup));
		saveButton = (Button) rootView.findViewById(R.id.saveButton);
		comboTypes = (EditText) rootView.findViewById(R.id.comboTypes);
		permissionsButton = (Button) rootView.findViewById(R.id.permissionsButton);

		// Any role other than Administrator starts the toggle on User; the enum itself is kept in
		// the tag and read back on save.
		if (NorriZoApp.app.userForActions.role != Role.Administrator) {
			comboTypes.setText(getString(R.string.user_role_user));
			comboTypes.setTag(Role.User);
		} else {
			comboTypes.setText(getString(R.string.user_role_administrator));
			comboTypes.setTag(Role.Administrator);
		}

		comboTypes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips between the two roles, then the permissions button is shown or
				// hidden again to match.
				if (comboTypes.getTag() == Role.Administrator) {
					comboTypes.setText(getString(R.string.user_role_user));
					comboTypes.setTag(Role.User);
				} else {
					comboTypes.setText(getString(R.string.user_role_administrator));
					comboTypes.setTag(Role.Administrator);
				}

				updatePermissionsButtonState();

			}
		});

		updatePermissionsButtonState();

		permissionsButton.setOnClickListener( (v) -> {
			new UpdateUserZonesPermissionsDialog(getActivity(), zonePermissions).show();
		});

		final TextView numberPicker = (TextView) rootView.findViewById(R.id.numberPicker);
		final ImageButton numberPickerPlus = (ImageButton) rootView.findViewById(R.id.numberPickerPlus);
		final ImageButton numberPickerMinus = (ImageButton) rootView.findViewById(R.id.numberPickerMinus);

		numberPickerMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int number = Integer.valueOf(numberPicker.getText().toString());
				// Values cycle within 1 to 5: minus turns 3 into 2, and on 1 it wraps around to 5.
				number = (number > 1) ? number - 1 : 5;
				numberPicker.setText(String.valueOf(number));
			}
		});

		numberPickerPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int number = Integer.valueOf(numberPicker.getText().toString());
				// Plus turns 4 into 5, and on 5 it wraps around to 1.
				number = (number < 5) ?  number + 1 : 1;
				numberPicker.setText(String.valueOf(number));
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress indicator stays up until onReceive calls hideProgress in either
				// branch.
				showProgress();
				NorriZoApp.app.userForActions.role = (Role) comboTypes.getTag();
				NorriZoApp.app.userForActions.devicesPerKey = Integer.valueOf(numberPicker.getText().toString());

				HashMap<Integer, ZonePermissionType> permissions = new HashMap<Integer, ZonePermissionType>();
				// The map is keyed by zone id, so a repeated id keeps the last permission.
				for (ZonePermission zonePermission : zonePermissions) {
					permissions.put(zonePermission.getId(), zonePermission.getPermissionType());
				}

				NorriZoApp.app.userForActions.permissions = permissions;

				CuInterface.createNewUser(new UserParams(NorriZoApp.app.userForActions), new CuResponseHandler() {
					@Override
					public void onReceive(final Object response, boolean isResponseError) {
						hideProgress();
						if (!isResponseError) {
							Log.d("New User ", "response->" + response);
							// On the success path the response is cast without a check, so the
							// handler expects a CreateUserResponse whenever isResponseError is
							// false.
							NorriZoApp.app.userForActions.expirationTime = ((CreateUserResponse) response).expirationTime;
							NorriZoApp.app.userForActions.key = ((CreateUserResponse) response).key;

							UserDefineCompletionFragment userDefineCompletionFragment = new UserDefineCompletionFragment();
							// Back from the completion step leads to the name step, which resets
							// userForActions, so another pass starts with a fresh draft user.
							userDefineCompletionFragment.setBackFragmentClass(UserNameSetupFragment.class);
							forwardToFragment(userDefineCompletionFragment);
						} else {
							if (getActivity() != null) {
								// Dialogs are built on the main thread, so the alert is posted
								// there; nothing is shown when the error response is not a
								// CreateUserResponse.
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										if (response instanceof CreateUserResponse) {
											AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
											builder.setTitle(getString(R.string.title_error_alert));
											CuStatusResponse.OperationStatus status = ((CreateUserResponse) response).status;
											// A permission error gets its own message; every other
											// status shares the generic one.
											if (status == CuStatusResponse.OperationStatus.PermissionError) {
												builder.setMessage(getString(R.string.msg_error_not_permitted_alert));
											} else {
												builder.setMessage(getString(R.string.msg_error_alert));
											}
											builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
											builder.show();
										}
									}
								});
							}
						}
					}
				});
			}

		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWizard();
			}
		});

		return rootView;
	}

	private void finishWizard() {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			NorriZoApp.app.startActivityIntent(getActivity(), intent);
		}
	}

	private void initZonesPermissions() {

		zonePermissions = new ArrayList<ZonePermission>();

		CuData.getZoneList();

		Vector<NorriZoZone> zones = Globals.cuData.place.zones;
		NorriZoUser userForActions = NorriZoApp.app.userForActions;
		// Administrators get Operate on every zone; only a User draft reads its stored permission
		// for each zone.
		boolean enableEditing = userForActions.role == Role.User; // Getting zones permissions only for regular users

		for (NorriZoZone zone : Globals.cuData.place.zones) {
			ZonePermissionType permissionType = ZonePermissionType.Operate;
			if (enableEditing) {
				permissionType = userForActions.getZonePermission(zone.id);
			}

			zonePermissions.add(new ZonePermission(zone.id, zone.name, permissionType));
		}
	}

	private void updatePermissionsButtonState() {
		// The button shows only when the unit supports zone permissions and the chosen role is not
		// Administrator.
		if (CuVersion.isCuSupportZonesPermissions()) {
			if (comboTypes.getTag() == Role.Administrator){
				permissionsButton.setVisibility(View.GONE);
			} else {
				permissionsButton.setVisibility(View.VISIBLE);
			}
		} else {
			permissionsButton.setVisibility(View.GONE);
		}
	}
}
