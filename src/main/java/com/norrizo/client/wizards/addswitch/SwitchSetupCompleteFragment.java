/*
 * Shows the last page of the add-switch wizard for the unit held in
 * NorriZoApp.app.switchForAction. It displays the unit's name, type, zone, icon, signal quality,
 * lock state and backlight level, and lets the user test, lock or relight the unit. Commands go to
 * the control unit through CuInterface.performUnitOperation as a UnitItemOperation carrying
 * unitId, type and newState. The getAll callbacks replace switchForAction with the fresh UnitItem
 * found in Globals.cuData, so later handlers read the refreshed object. onCreateView must run
 * before updateBacklight or updateSwitchIconBachkground, because both write to views that
 * onCreateView binds.
 */
package com.norrizo.client.wizards.addswitch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.widgets.BacklightPopup;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.client.wizards.SelectIconFragment;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.EndUnitValue;
import com.norrizo.data.SingleEuStatus;
import com.norrizo.data.UnitItem;
import com.norrizo.utils.GraphicTools;

/**
 * Every handler reads NorriZoApp.app.switchForAction at the moment it runs rather than keeping a
 * copy, so a replacement made by a getAll callback is seen by later clicks.
 */
public class SwitchSetupCompleteFragment extends BaseWizardFragment {

	ImageView switchTestButton;
	TextView backlightTextView;
	final String TAG = "SwitchSetupCompleteFragment";

	ImageView iconBacklightImageView;
	LinearLayout lockedLayout;
	/**
	 * Set from getActivity() when the object is constructed, before the fragment is attached, and
	 * assigned again in the getAll callback in onCreateView. The signal-refresh handler only
	 * redraws when this field is non-null.
	 */
	Activity currentActivity = getActivity();
	LinearLayout backlightLayout;

	public SwitchSetupCompleteFragment() {
		super();
		// Stores SelectIconFragment in the backFragmentClass field inherited from
		// BaseWizardFragment.
		backFragmentClass = SelectIconFragment.class;
	}

	public static SwitchSetupCompleteFragment newInstance() {
		SwitchSetupCompleteFragment f = new SwitchSetupCompleteFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.switch_setup_complete, container, false);

		super.init(false, false);

		switchTestButton = (ImageView) rootView.findViewById(R.id.switchTestButton);
		final TextView unitNameTextView = (TextView) rootView.findViewById(R.id.unitNameTextView);
		TextView typeCompleteTextView = (TextView) rootView.findViewById(R.id.typeCompleteTextView);
		TextView locationCompleteTextView = (TextView) rootView.findViewById(R.id.locationCompleteTextView);
		final TextView customFontText = (TextView) rootView.findViewById(R.id.customFontText);
		final ImageView mLokedIcon =  (ImageView) rootView.findViewById(R.id.lockedIcon);
		final TextView lockSwitchTextView = (TextView) rootView.findViewById(R.id.lockSwitchTextView);
		backlightLayout = (LinearLayout) rootView.findViewById(R.id.backlightLayout);

		// The backlight row is hidden for TWO_WAY_PHYSICAL and STAMP hardware and shown for every
		// other hardware type.
		boolean hideBacklight = (NorriZoApp.app.switchForAction.getHardwareType()
				.equals(EndUnitType.HardwareType.TWO_WAY_PHYSICAL) || NorriZoApp.app.switchForAction.getHardwareType()
				.equals(EndUnitType.HardwareType.STAMP));

		backlightLayout.setVisibility(hideBacklight ? View.GONE : View.VISIBLE);
		lockedLayout = (LinearLayout)rootView.findViewById(R.id.locked_layout);


		// The lock row is hidden only when the control unit reports no stamp-lock support and the
		// hardware is TWO_WAY_PHYSICAL or STAMP. A stamp on a control unit that does support it
		// keeps the row.
		boolean hideLocked = (!CuVersion.isCuSupportStampLock() && (NorriZoApp.app.switchForAction.getHardwareType()
				.equals(EndUnitType.HardwareType.TWO_WAY_PHYSICAL) || NorriZoApp.app.switchForAction.getHardwareType()
				.equals(EndUnitType.HardwareType.STAMP)));

		lockedLayout.setVisibility(hideLocked ? View.GONE : View.VISIBLE);



		final ImageView imageButtonRefreshSignal = (ImageView) rootView.findViewById(R.id.imageButtonRefreshSignal);

		//for somfy switch don't need to show the rssi_eu signal
		if (NorriZoApp.app.switchForAction!=null && NorriZoApp.app.switchForAction.getConfiguredType()== EndUnitType.ConfiguredType.SOMFY) {
			View linrarLayoutForSomfyModule = rootView.findViewById(R.id.signalLinearLayoutMain);
			linrarLayoutForSomfyModule.setVisibility(View.GONE);
		}


		Button doneButton = (Button) rootView.findViewById(R.id.doneButton);
		Button addButton = (Button) rootView.findViewById(R.id.addButton);

		imageButtonRefreshSignal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests this single unit's status. Unless the response is cancelled, it copies
				// both RSSI values into switchForAction and then redraws the quality panel on the
				// UI thread from rssiEu.
				CuInterface.getUnitStatus(NorriZoApp.app.switchForAction, new CuResponseHandler() {

					@Override
					public void onReceive(Object o, boolean shouldCancel) {
						if(!shouldCancel) {
							SingleEuStatus euStatus = (SingleEuStatus) o;
							NorriZoApp.app.switchForAction.rssiEu = euStatus.rssiEu;
							NorriZoApp.app.switchForAction.rssiAp = euStatus.rssiAp;

							if (currentActivity != null) {

								currentActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										setQualityPanelWithSwitch(NorriZoApp.app.switchForAction.rssiEu);

									}
								});

							}
						}
					}
				});

			}
		});

		// underline the lock toggle text
		lockSwitchTextView.setPaintFlags(lockSwitchTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// The view tag ("locked" or "unlocked") is the state the lock click handler reads. It must
		// be set together with the label, or the next tap would send the wrong direction.
		if (NorriZoApp.app.switchForAction.locked) {
			lockSwitchTextView.setText(getString(R.string.locked));
			mLokedIcon.setVisibility(View.VISIBLE);
			lockSwitchTextView.setTag("locked");
		} else {
			mLokedIcon.setVisibility(View.INVISIBLE);
			lockSwitchTextView.setText(getString(R.string.unlocked));
			lockSwitchTextView.setTag("unlocked");
		}
		lockSwitchTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final TextView tempTextView = (TextView)v;
				UnitItemOperation unitItemOperation = new UnitItemOperation();
				unitItemOperation.unitId = NorriZoApp.app.switchForAction.unitId;
				unitItemOperation.type = NorriZoApp.app.switchForAction.type;
				// The tag picks the direction, and the label, icon and tag are flipped before the
				// command is sent. Because the handler passed is null, a failed command leaves the
				// new label in place until a getAll refresh resets it.
				if (tempTextView.getTag().toString().equalsIgnoreCase("unlocked")) {
					// need to lock the switch
					tempTextView.setText(SwitchSetupCompleteFragment.this.getString(R.string.locked));
					unitItemOperation.newState = EndUnitValue.LOCK.getValue();
					mLokedIcon.setVisibility(View.VISIBLE);
					lockSwitchTextView.setTag("locked");
				} else {
					// need to unlock the switch
					lockSwitchTextView.setTag("unlocked");
					tempTextView.setText(SwitchSetupCompleteFragment.this.getString(R.string.unlocked));
					mLokedIcon.setVisibility(View.INVISIBLE);
					unitItemOperation.newState = EndUnitValue.UNLOCK.getValue();
				}

				CuInterface.performUnitOperation(unitItemOperation, null);
			}
		});

		// The remaining fields are filled from switchForAction as it stands when the view is
		// created.
		unitNameTextView.setText(NorriZoApp.app.switchForAction.name);
		typeCompleteTextView.setText(NorriZoApp.app.switchForAction.getTypeName(getActivity()));
		locationCompleteTextView.setText(NorriZoApp.app.switchForAction.zoneName);

		StateListDrawable states = new StateListDrawable();
		// iconIndex is 1-based against the "All" icon list, so iconIndex 3 reads entry 2. An
		// iconIndex of 0 would ask for entry -1.
		SwitchIcon switchIcon = SwitchIcon.SWITCH_ICONS_DICTIONARY.get("All").get(NorriZoApp.app.switchForAction.iconIndex - 1);

		Bitmap on = BitmapFactory.decodeResource(SwitchSetupCompleteFragment.this.getActivity().getResources(), switchIcon.imageON);
		Bitmap off = BitmapFactory.decodeResource(SwitchSetupCompleteFragment.this.getActivity().getResources(), switchIcon.imageOFF);

		customFontText.setText(getString(R.string.tap_test));
		customFontText.setTextColor(getResources().getColor(R.color.grey_text));

		// For a dimmer, each base bitmap is merged with a dimmer overlay. The on image uses
		// dimmer_on and the off image uses dimmer_off_grey.
		if (NorriZoApp.app.switchForAction.getConfiguredType() == EndUnitType.ConfiguredType.DIMMER) {

			on = GraphicTools.mergeTwoImagesForDimmer(new Bitmap[] { 
					on,
					BitmapFactory.decodeResource(SwitchSetupCompleteFragment.this.getActivity().getResources(), R.drawable.dimmer_on) });

			off = GraphicTools.mergeTwoImagesForDimmer(new Bitmap[] {
					off, 
					BitmapFactory.decodeResource(SwitchSetupCompleteFragment.this.getActivity().getResources(), R.drawable.dimmer_off_grey) });

		} 
		else if (NorriZoApp.app.switchForAction.getConfiguredType() == EndUnitType.ConfiguredType.BOILER_TIMED) {
			// A timed boiler gets its icon from updateSwitchIconBachkground. The plain on/off
			// state list built below is still applied afterwards and replaces the image that call
			// set, while the background it chose stays.
			updateSwitchIconBachkground(NorriZoApp.app.switchForAction);
		}
		else if (NorriZoApp.app.switchForAction.getHardwareType() == EndUnitType.HardwareType.SOCKET) {
			
			// Socket icons 25 and 30 keep their plain bitmaps. Every other socket icon gets the
			// socket_on and socket_off overlays merged in.
			if (NorriZoApp.app.switchForAction.iconIndex == 25 || NorriZoApp.app.switchForAction.iconIndex == 30)
				;
			else {
				on = GraphicTools.mergeTwoImagesForSocket(new Bitmap[] { 
						on,
						BitmapFactory.decodeResource(SwitchSetupCompleteFragment.this.getActivity().getResources(), R.drawable.socket_on) });
				
				off = GraphicTools.mergeTwoImagesForSocket(new Bitmap[] {
						off, 
						BitmapFactory.decodeResource(SwitchSetupCompleteFragment.this.getActivity().getResources(), R.drawable.socket_off) });
			}
		}
		else if (NorriZoApp.app.switchForAction.isShutter()) {
			// Shutters keep the plain icon; only the hint below it changes, to the calibration
			// message in red.
			customFontText.setText(getString(R.string.wait_system_calibrates));
			customFontText.setTextColor(getResources().getColor(R.color.red));
		}
		
		// StateListDrawable uses the first entry that matches, so a pressed, selected or focused
		// button shows the on bitmap. The last entry, which requires none of the three states,
		// shows the off bitmap.
		states.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(getActivity().getResources(), on));
		states.addState(new int[] { android.R.attr.state_selected },
				new BitmapDrawable(getActivity().getResources(), on));
		states.addState(new int[] { android.R.attr.state_focused },
				new BitmapDrawable(getActivity().getResources(), on));
		states.addState(new int[] { -android.R.attr.state_pressed,
				-android.R.attr.state_selected, -android.R.attr.state_focused },
				new BitmapDrawable(getActivity().getResources(), off));
		switchTestButton.setImageDrawable(states);

		OrLogger.debug("Switch Value : " + NorriZoApp.app.switchForAction.value);

		switchTestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//if shutter, popup shutter dialog
				if (NorriZoApp.app.switchForAction.isShutter()) {
					// Shutter, dimmer, Somfy and timed-boiler units are not toggled here, so the
					// selection is cleared and the icon shows off. Shutters and dimmers open their
					// own dialogs, and Somfy does nothing further.
					v.setSelected(false);
					if (NorriZoApp.app.switchForAction.isLouveredShutter()){
						DialogHelper.getInstance().showLouveredShutterDialog(SwitchSetupCompleteFragment.this.
								getActivity(), NorriZoApp.app.switchForAction);
					}
					else{
						DialogHelper.getInstance().showShutterDialog(
								SwitchSetupCompleteFragment.this.getActivity(), NorriZoApp.app.switchForAction, true);	
					}
					
				} else if (NorriZoApp.app.switchForAction.getConfiguredType() == EndUnitType.ConfiguredType.DIMMER) {

					v.setSelected(false);
					//else if dimmer, popup dialog
					DialogHelper.getInstance().showDimmerDialog(
							SwitchSetupCompleteFragment.this.getActivity(), NorriZoApp.app.switchForAction, true);							
				}
				else if (NorriZoApp.app.switchForAction.getConfiguredType() == EndUnitType.ConfiguredType.SOMFY) {

					v.setSelected(false);
									
				}

				else if (NorriZoApp.app.switchForAction.getConfiguredType() == EndUnitType.ConfiguredType.BOILER_TIMED) {

					v.setSelected(false);
					// Popup Delay Dialog
					DialogHelper.getInstance().showTimerDelayDialog(SwitchSetupCompleteFragment.this.getActivity(),
							 NorriZoApp.app.switchForAction ,true);
				}

				else {
					// else, do a switch

					v.setSelected(!v.isSelected());
					UnitItemOperation unitItemOperation = new UnitItemOperation();
					unitItemOperation.unitId = NorriZoApp.app.switchForAction.unitId;
					unitItemOperation.type = NorriZoApp.app.switchForAction.type;
					// The selection is flipped first and then read, so a tap on an unselected
					// button sends 100 and a tap on a selected one sends 0.
					unitItemOperation.newState = v.isSelected() ? 100 : 0;

					CuInterface.performUnitOperation(unitItemOperation, null);
				}

				

			}

		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// prepareSwitchForAction(false) is called before the wizard restarts at step one
				// for another switch.
				NorriZoApp.app.prepareSwitchForAction(false);

				forwardToFragment(new SwitchSetupStepOneFragment());
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity can be gone when the click arrives, so navigation only happens
				// while the fragment is attached. It starts MainActivity, finishes the wizard's
				// activity and replaces the default transition with a fade.
				if (SwitchSetupCompleteFragment.this.getActivity() != null) {

					Intent intent = new Intent(SwitchSetupCompleteFragment.this.getActivity(), MainActivity.class);

					NorriZoApp.app.startActivityIntent(SwitchSetupCompleteFragment.this.getActivity(), intent);

					SwitchSetupCompleteFragment.this.getActivity().finish();
					SwitchSetupCompleteFragment.this.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

				}
			}
		});

		// add translate animation
		final LinearLayout statusPanel = (LinearLayout) rootView.findViewById(R.id.statusPanel);
		// The status panel slides from 50 px above into place over 1000 ms.
		TranslateAnimation animate = new TranslateAnimation(0, 0, -50, 0);
		animate.setDuration(1000);

		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// After the slide-in ends, a second animation waits 3000 ms and then moves the
				// panel up by its own height over 1000 ms. The height is measured at that point,
				// after layout.
				TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -statusPanel.getHeight());
				animate.setDuration(1000);
				animate.setStartOffset(3000);
				animate.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// INVISIBLE hides the panel after it slides out but keeps its space in the
						// layout.
						statusPanel.setVisibility(View.INVISIBLE);

					}
				});

				statusPanel.startAnimation(animate);

			}
		});

		statusPanel.startAnimation(animate);

		backlightTextView = (TextView) rootView.findViewById(R.id.backlightTextView);
		iconBacklightImageView = (ImageView) rootView.findViewById(R.id.iconBacklightImageView);

		// backlightValueToIndex converts the stored level into the index that updateBacklight uses
		// for its three lookup arrays. false only updates the view and the local field, without
		// sending a command.
		updateBacklight(Globals.backlightValueToIndex(NorriZoApp.app.switchForAction.backlight), false);

		((Button) rootView.findViewById(R.id.showPopupButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// BacklightPopup.show receives the current level and the icon view. Its own code
				// decides how a new choice is applied.
				BacklightPopup.show(NorriZoApp.app.switchForAction.backlight, getActivity(), iconBacklightImageView);
			}
		});

		// The quality panel is first drawn from the rssiEu value already cached on
		// switchForAction, before any fresh status arrives.
		setQualityPanelWithSwitch(NorriZoApp.app.switchForAction.rssiEu);
		// Fetches the full control-unit state so the page reflects the real unit. The test
		// button's selection, the backlight, the lock label and the boiler icon are all reset from
		// the stored UnitItem.
		CuInterface.getAll(new CuResponseHandler() {

			@Override
			public void onReceive(Object o, boolean shouldCancel) {

				currentActivity = getActivity();
				if (currentActivity != null) {

					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// shouldCancel is checked inside the runnable, so a cancelled response
							// still posts to the UI thread but changes nothing.
							if(shouldCancel)
								return;
							
							// The unit is looked up by both unitId and type. If no match is found,
							// the views and switchForAction stay as they are.
							UnitItem unitItem = Globals.cuData.getUnitItem(NorriZoApp.app.switchForAction.unitId, NorriZoApp.app.switchForAction.type);
							if (unitItem != null) {
								// A value of 0 shows the button as off, and any other value,
								// including a partial dimmer level, shows it as selected.
								if (unitItem.value == 0) {
									switchTestButton.setSelected(false);
								} else {
									switchTestButton.setSelected(true);
								}

								NorriZoApp.app.switchForAction = unitItem;
								OrLogger.debug("Switch Value : " + NorriZoApp.app.switchForAction.value);
								updateBacklight(Globals.backlightValueToIndex(unitItem.backlight), false);
								
								if (NorriZoApp.app.switchForAction.locked) {
									lockSwitchTextView.setText(getString(R.string.locked));
									mLokedIcon.setVisibility(View.VISIBLE);
									lockSwitchTextView.setTag("locked");
								} else {
									mLokedIcon.setVisibility(View.INVISIBLE);
									lockSwitchTextView.setText(getString(R.string.unlocked));
									lockSwitchTextView.setTag("unlocked");
								}

								if (unitItem.getConfiguredType()==EndUnitType.ConfiguredType.BOILER_TIMED){
									updateSwitchIconBachkground(unitItem);
								}
							}
						}
					});
				}
			}
		});

		return rootView;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	/**
	 * Repeats the getAll refresh from onCreateView, but it does not touch the lock label. It also
	 * calls updateSwitchIconBachkground for every unit type and relies on that method's own check
	 * to skip non-boiler units.
	 */
	public void getDataAndRefreshUI() {

		CuInterface.getAll(new CuResponseHandler() {

			@Override
			public void onReceive(Object o, boolean shouldCancel) {

				Activity activity = getActivity();
				if (activity != null) {

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(shouldCancel)
								return;
							
							// If getActivity() is null, nothing is posted and the response is
							// dropped.
							UnitItem unitItem = Globals.cuData.getUnitItem(NorriZoApp.app.switchForAction.unitId, NorriZoApp.app.switchForAction.type);

							if (unitItem != null) {
								if (unitItem.value == 0) {
									switchTestButton.setSelected(false);
								} else {
									switchTestButton.setSelected(true);
								}

								NorriZoApp.app.switchForAction = unitItem;

								updateBacklight(Globals.backlightValueToIndex(unitItem.backlight), false);

								updateSwitchIconBachkground(NorriZoApp.app.switchForAction);
							}

						}
					});
				}
			}
		});
	}


	/**
	 * index must be within BACKLIGHT_LEVEL, BACKLIGHT_STRINGS and BACKLIGHT_ICONS. The level is
	 * written into switchForAction first, so the command sent below uses the new level.
	 */
	public void updateBacklight(int index, boolean updateServer) {
		NorriZoApp.app.switchForAction.backlight = Globals.BACKLIGHT_LEVEL[index];
		backlightTextView.setText(Globals.BACKLIGHT_STRINGS[index]);
		iconBacklightImageView.setImageResource(Globals.BACKLIGHT_ICONS[index]);
		if (updateServer) {
			UnitItemOperation uo = new UnitItemOperation();
			uo.unitId = NorriZoApp.app.switchForAction.unitId;
			uo.type = NorriZoApp.app.switchForAction.type;
			// The command encodes the level as an offset from BACKLIGHT_LEVEL0. A level of 2 sends
			// BACKLIGHT_LEVEL0's value plus 2.
			uo.newState = EndUnitValue.BACKLIGHT_LEVEL0.getValue() + NorriZoApp.app.switchForAction.backlight;
			CuInterface.performUnitOperation(uo, null);
		}
	}

	// for a timed boiler, show the icon with a background reflecting its current timer value
	public void updateSwitchIconBachkground(UnitItem unitItem){

		// Every type other than BOILER_TIMED returns here, so callers can pass any unit.
		if (unitItem.getConfiguredType()!=EndUnitType.ConfiguredType.BOILER_TIMED)
			return;    		

		StateListDrawable states = new StateListDrawable();
		// Uses the same 1-based iconIndex lookup as onCreateView, but for the unit passed in
		// rather than switchForAction.
		SwitchIcon switchIcon = SwitchIcon.SWITCH_ICONS_DICTIONARY.get("All").get(unitItem.iconIndex - 1);
		Bitmap on = BitmapFactory.decodeResource(SwitchSetupCompleteFragment.this.getActivity().getResources(), switchIcon.imageON);
		Bitmap off = BitmapFactory.decodeResource(SwitchSetupCompleteFragment.this.getActivity().getResources(), switchIcon.imageOFF);

		// An idle boiler (value 0) gets the normal selector background and an on/off state list. A
		// running boiler gets a static on bitmap over a background chosen by the size of its timer
		// value.
		if (unitItem.value==0){
			switchTestButton.setBackgroundResource(R.drawable.switch_icon_background_selector);
			states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getActivity().getResources(), on)
			);
			states.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(getActivity().getResources(), on));
			states.addState(new int[] { android.R.attr.state_focused }, new BitmapDrawable(getActivity().getResources(), on));
			states.addState(new int[] { -android.R.attr.state_pressed,
					-android.R.attr.state_selected, -android.R.attr.state_focused },
					new BitmapDrawable(getActivity().getResources(), off));
			switchTestButton.setImageDrawable(states);      			
		}

		else{

			// value is scaled by 3, truncated, and bucketed at 30, 60 and 90. For example, value
			// 10 gives 30 and boiler_on_1, value 15 gives 45 and boiler_on_2, and value 40 gives
			// 120 and boiler_on_4.
			int currentBoilerTimerStatus = (int) (unitItem.value * 3.0);
			if (currentBoilerTimerStatus <= 30) {   						
				switchTestButton.setBackgroundResource(R.drawable.boiler_on_1);    						
			} 
			else if (currentBoilerTimerStatus <= 60) {

				switchTestButton.setBackgroundResource(R.drawable.boiler_on_2);

			} 
			else if (currentBoilerTimerStatus <= 90) {

				switchTestButton.setBackgroundResource(R.drawable.boiler_on_3);   						
			} else {
				switchTestButton.setBackgroundResource(R.drawable.boiler_on_4);
			}    					

			// setImageBitmap replaces any state list, so a running boiler's icon no longer changes
			// on press or selection.
			switchTestButton.setImageBitmap(on);

		}
	}

}
