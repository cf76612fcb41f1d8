/*
 * Setup screen for naming a new home: the user enters the central unit's name, may pick a time
 * zone through TimeZonesDialog, and presses start. Start sends the name with
 * CuInterface.defineCentralUnitName. On success, forwardToAddItem sends the time zone with
 * setTimeIntervalSince1970 and then opens MainActivity in a cleared task with "newHomeFlag" set.
 * The dialog calls back setSelectedTimeZoneName, which updates the shown zone, its current time
 * and a warning when the zone's offset differs from the device's. That callback uses views bound
 * in onCreateView, so it needs the view to exist.
 */
package com.norrizo.client.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.dialogs.TimeZonesDialog;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.utils.Tools;

import java.util.Calendar;
import java.util.TimeZone;

public class NewHomeNameFragment extends BaseSlideAnimatedFragment {
	
	TextView zoneNameTextView;
	TextView timeTextView;
	TimeZone selectedTimeZone;
	LinearLayout alertContainer;
	/**
	 * Offset of the chosen zone in minutes, as returned by Tools.getTimeZoneOffsetByName.
	 */
	int selected_offset_minuts;

	public void setSelectedTimeZoneName(String zone_id_string) {
		// A null id is ignored and the previous choice stays.
		if (zone_id_string != null) {
			zoneNameTextView.setText(zone_id_string);
			this.selectedTimeZone = TimeZone.getTimeZone(zone_id_string);
			selected_offset_minuts = Tools.getTimeZoneOffsetByName(zone_id_string);
			// For example, a device at +60 minutes and a chosen zone at +120 shows the alert.
			// Equal offsets hide it with INVISIBLE, which keeps its layout space.
			if (Tools.getLocalTimeZoneOffset() != selected_offset_minuts){
				alertContainer.setVisibility(View.VISIBLE);
			}else {
				alertContainer.setVisibility(View.INVISIBLE);
			}
			timeTextView.setText(Tools.getTimeStringFromTimeZone(getActivity(), this.selectedTimeZone));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_new_home_name,
				container, false);
		
		LinearLayout selectTimeZoneLayout = (LinearLayout) rootView.findViewById(R.id.selectTimeZoneLayout);
		selectTimeZoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TimeZonesDialog dialog = new TimeZonesDialog(getActivity(), NewHomeNameFragment.this);
				dialog.show();
			}
		});
		
		final Button startButton = (Button) rootView
				.findViewById(R.id.startButton);

		final EditText centralUnitNameEditText = (EditText) rootView
				.findViewById(R.id.centralUnitNameEditText);
		
		zoneNameTextView = (TextView) rootView.findViewById(R.id.zoneNameTextView);
		timeTextView = (TextView) rootView.findViewById(R.id.timeTextView);
		
		alertContainer = (LinearLayout) rootView.findViewById(R.id.alertContainer);
		alertContainer.setVisibility(View.INVISIBLE);

		// The labels show the device zone, but selectedTimeZone stays null until a zone is picked
		// in the dialog.
		TimeZone timeZone = TimeZone.getDefault();
		zoneNameTextView.setText(timeZone.getID());
		timeTextView.setText(Tools.getTimeStringFromTimeZone(getActivity(), timeZone));
		
		// Pre-filled from Globals.cuData, which must be set before this screen is built.
		centralUnitNameEditText.setText(Globals.cuData.name);
		
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name sends nothing and only sets an error on the field.
				if (centralUnitNameEditText.getText().toString().length() > 0) {
					CuInterface.defineCentralUnitName(centralUnitNameEditText
							.getText().toString(), new CuResponseHandler() {

						@Override
						public void onReceive(Object response, final boolean error) {
							Activity a = getActivity();
							if (a != null) {
								a.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if(!error) {
											forwardToAddItem();
										} else {
											Toast.makeText(
													getActivity(),
													getString(R.string.toast_error_name_not_updated),
													Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}
					});
				} else if (centralUnitNameEditText.getText().toString().length() == 0) {
					centralUnitNameEditText
							.setError(getString(R.string.hint_error_input_name));
				}

			}
		});

		return rootView;
	}
	
	private void forwardToAddItem() {
		// With no pick, the zone comes from the default calendar and the id from the label, which
		// onCreateView set to the default zone's id. With a pick, both come from selectedTimeZone.
		TimeZone zone = Calendar.getInstance().getTimeZone();
		String zoneId = zoneNameTextView.getText().toString();
		
		if (selectedTimeZone != null) {
			zoneId = selectedTimeZone.getID();
			zone = selectedTimeZone;
		}
		
		CuInterface.setTimeIntervalSince1970(zone, zoneId, new CuResponseHandler() {
			
			@Override
			public void onReceive(Object response, boolean error) {
				// The error flag is not checked here: MainActivity opens whenever the fragment is
				// still attached.
				if (getActivity() != null) {
					try {
						NorriZoApp.app.prepareSwitchForAction(false);
						Intent intent = new Intent(getActivity(),
								MainActivity.class);
						// NEW_TASK with CLEAR_TASK drops the existing back stack, so pressing back
						// in MainActivity does not return to setup.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("newHomeFlag", true);
						NorriZoApp.app.startActivityIntent(getActivity(), intent);
						getActivity().finish();
					} catch (Exception e) {
						// Any exception is printed and not rethrown, so the current activity may
						// stay open.
						e.printStackTrace();
					}
				}
			}
		});
	}

}
