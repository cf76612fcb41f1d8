/*
 * Shows the details of the unit item held in NorriZoApp.app.switchForAction and lets the user act
 * on it: edit, delete, lock or unlock, change backlight, read the firmware version, calibrate a
 * shutter and switch thermostat units, plus a status panel in tech debug builds. onCreate reads
 * the edit mode from the arguments. onCreateView binds the views, shows or hides sections by
 * hardware and configured type, wires the listeners and then calls updateData, which onResume
 * calls again. Device commands go through CuInterface, and each reply handler posts its view
 * changes back through currentActivity.runOnUiThread. mUnitItem is the same object the app holds,
 * so local changes to value, locked and backlight are made on it directly.
 */
package com.norrizo.client.editItem.details;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.UserAccessManager;
import com.norrizo.client.UserAccessManager.UserOperation;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.GetVersionResponse;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.dialogs.PINCodeDialog;
import com.norrizo.client.dialogs.PINCodeDialog.DialogMode;
import com.norrizo.client.dialogs.PINCodeDialogParams;
import com.norrizo.client.dialogs.PINCodeDialogParams.PINCodeResults;
import com.norrizo.client.dialogs.PressDelayDialog;
import com.norrizo.client.editItem.details.indirectControl.IndirectControlActivity;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.client.unitItem.UnitItemService;
import com.norrizo.client.widgets.BacklightPopup;
import com.norrizo.data.EndUnitType.ConfiguredType;
import com.norrizo.data.EndUnitType.HardwareType;
import com.norrizo.data.EndUnitValue;
import com.norrizo.data.SingleEuStatus;
import com.norrizo.data.UnitItem;

public class ViewItemDetailsFragment extends Fragment {

	/**
	 * Intent extra key under which startIndirectControlActivity passes the unit item to
	 * IndirectControlActivity.
	 */
	public static final String END_UNIT_EXTRA = "endUnitExtra";

	/**
	 * Assigned in onCreateView by reference from NorriZoApp.app.switchForAction, so field writes
	 * here change that shared object too.
	 */
	private UnitItem mUnitItem = null;

	private ImageView mUnitBaseIcon;
	private ImageView mUnitIcon;

	private TextView mUnitNameTextView;
	private TextView mDescriptionTextView;

	private TextView mZoneNameTextView;
	private TextView mTypeTextView;

	/**
	 * These tech fields are bound only when Globals.DEBUG_TECH is set and the hardware type shows
	 * the version button; otherwise they stay null, which is why every write to them is
	 * null-checked.
	 */
	private TextView mtUnitId = null;
	private TextView mtType = null;
	private TextView mtValue = null;
	private TextView mtRssiAp = null;
	private TextView mtRssiEu = null;
	private Button mEditButton;
	private Button mDeleteButton;

	private ImageView mGetVersionImageView;

	// Backlight
	private LinearLayout backlightAndLockPanel, backlightMainContainer;
	private TextView mBacklightTextView;
	private Button showPopupButton;

	private TextView mLockedTextView;
	private ImageView mLokedIcon;
	private ImageView mIconBacklightImageView;
	private LinearLayout shutterCalibrationLinearLayout;
	private TextView mShutterCalibrationTextView;
	private TextView mIndirectControlTextView;

	/**
	 * Captured in onCreateView for the asynchronous CU callbacks, which skip all UI work while it
	 * is null.
	 */
	Activity currentActivity = null;
	boolean firstLongPressTimeSelection = true;

	/**
	 * Defaults to true; when false, the edit and delete buttons, the long-press row and the
	 * indirect control entry are hidden, and the lock and backlight listeners are never attached.
	 */
	boolean editMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getArguments();

		if (b != null) {
			// A missing key or missing arguments bundle leaves edit mode on.
			this.editMode = b.getBoolean("editItemActivity Edit mode", true);
		}
	}

	// CU response handler for test interface
	CuResponseHandler getStatusResponseHandler = new CuResponseHandler() {
		@Override
		public void onReceive(Object response, boolean errorFlag) {
			if (currentActivity != null) {
				// Views are touched only inside runOnUiThread, so the update runs on the UI thread
				// whatever thread delivers the reply.
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (errorFlag) {
							Context context = currentActivity;
							Toast.makeText(context, context.getString(R.string.operation_failed), Toast.LENGTH_LONG)
									.show();
						} else {
							SingleEuStatus status = (SingleEuStatus) response;
							mUnitItem.value = status.value;
							if (mtValue != null) {
								mtValue.setText("" + status.value);
							}

							if (mtRssiAp != null) {
								mtRssiAp.setText("" + status.rssiAp);
							}

							if (mtRssiEu != null) {
								mtRssiEu.setText("" + status.rssiEu);
							}
						}
					}

				});
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentActivity = getActivity();

		// Inflate the layout for this fragment
		View retView = inflater.inflate(R.layout.fragment_view_item_details, container, false);

		mUnitBaseIcon = (ImageView) retView.findViewById(R.id.unitItemValueImage);
		mUnitIcon = (ImageView) retView.findViewById(R.id.unitItemIcon);
		// On icon touch (tech debug only), toggle the E.U.
		mUnitIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Release builds ignore icon taps entirely.
				if (Globals.DEBUG_TECH == false)
					return;
				// Toggles by value: 0 becomes 100 and any other value, for example 40, becomes 0.
				int intValue = 0;
				if (mUnitItem.value == 0)
					intValue = 100;
				UnitItemOperation newState = new UnitItemOperation();
				newState.newState = intValue;
				newState.unitId = mUnitItem.unitId;
				newState.type = mUnitItem.type;
				CuInterface.performUnitOperation(newState, new CuResponseHandler() {
					@Override
					public void onReceive(Object response, boolean errorFlag) {
						if (errorFlag == false) {
							// After a successful command the status is read back, so the shown
							// value comes from the device rather than from the value sent.
							CuInterface.getUnitStatus(mUnitItem, getStatusResponseHandler);
						} else {
							if (currentActivity != null) {
								currentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(currentActivity, currentActivity.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
				});
			}
		});

		mUnitNameTextView = (TextView) retView.findViewById(R.id.unitItemName);
		mDescriptionTextView = (TextView) retView.findViewById(R.id.itemDetailsDescription);
		mZoneNameTextView = (TextView) retView.findViewById(R.id.zoneName);
		mTypeTextView = (TextView) retView.findViewById(R.id.viewDetailsType);

		// Must be set before the view is created; a null here throws NullPointerException at the
		// isScenario call below.
		mUnitItem = NorriZoApp.app.switchForAction;

		// Only scenarios show a description; updateData applies the same test before filling it.
		if (mUnitItem.isScenario() == false) {
			mDescriptionTextView.setVisibility(View.GONE);
		}

		backlightAndLockPanel = (LinearLayout) retView.findViewById(R.id.backlightAndLockPanel);
		backlightMainContainer = (LinearLayout) retView.findViewById(R.id.backlightMainContainer);
		mBacklightTextView = (TextView) retView.findViewById(R.id.backlightTextView);
		mIconBacklightImageView = (ImageView) retView.findViewById(R.id.iconBacklightImageView);
		showPopupButton = (Button) retView.findViewById(R.id.showPopupButton);

		mLockedTextView = (TextView) retView.findViewById(R.id.lockedText);
		mLokedIcon = (ImageView) retView.findViewById(R.id.lockedIcon);
		shutterCalibrationLinearLayout = (LinearLayout) retView.findViewById(R.id.shutter_calibrate_linear_layout);
		mShutterCalibrationTextView = (TextView) retView.findViewById(R.id.calibrate_shutter_textview);
		mIndirectControlTextView = (TextView) retView.findViewById(R.id.indirectControlText);

		// These helpers use the views found just above, so they must run after those lookups.
		updateBacklightLockViews(mUnitItem.getHardwareType());
		updateShutterCalibrationView(mUnitItem);
		updateIndirectControlView(mUnitItem);

		// Edit Unit
		mEditButton = (Button) retView.findViewById(R.id.editUnitButton);

		if (editMode) {
			mEditButton.setVisibility(View.VISIBLE);
		} else {
			mEditButton.setVisibility(View.GONE);
		}

		mEditButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns without opening the editor when the user lacks the ConfigureSwitch
				// permission.
				if (UserAccessManager.verifyRequiredPermissions(mUnitItem, UserOperation.ConfigureSwitch) == false) {
					return;
				}

				// Go to edit activity
				Intent editActivityIntent = new Intent(getActivity(), EditItemDetailsActivity.class);
				// Edit End Unit Activity
				NorriZoApp.app.startActivityIntent(getActivity(), editActivityIntent);
			}
		});

		// Delete the end unit item
		mDeleteButton = (Button) retView.findViewById(R.id.delUnitButton);

		if (editMode) {
			mDeleteButton.setVisibility(View.VISIBLE);
		} else {
			mDeleteButton.setVisibility(View.GONE);
		}

		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion goes through a PIN dialog in SWITCH_DELETE mode, and the item's locked
				// flag decides which message that dialog shows.
				PINCodeDialog dialog = new PINCodeDialog(getActivity(), mUnitItem, PINCodeDialog.DialogMode.SWITCH_DELETE);
				dialog.setLockedMessage(mUnitItem.locked);
				dialog.show();
			}
		});

		// Get version
		mGetVersionImageView = (ImageView) retView.findViewById(R.id.getVersionButton);
		// The version button, and in tech builds the status panels, appear only for hardware types
		// other than VIRTUAL, TWO_WAY_PHYSICAL and STAMP.
		if (mUnitItem.getHardwareType() != HardwareType.VIRTUAL && mUnitItem.getHardwareType() != HardwareType.TWO_WAY_PHYSICAL && mUnitItem.getHardwareType() != HardwareType.STAMP) {
			mGetVersionImageView.setVisibility(View.VISIBLE);

			mGetVersionImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CuInterface.getEUVersion(mUnitItem.unitId, new CuResponseHandler() {
						@Override
						public void onReceive(final Object response, final boolean errorFlag) {
							if (currentActivity != null) {
								currentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String versionText = null;
										// A failed reply and a reply whose version is null both
										// leave versionText null and end in the same
										// operation_failed toast.
										if (errorFlag == false) {
											GetVersionResponse newState = (GetVersionResponse) response;
											versionText = newState.version;
										}
										Context context = currentActivity;
										if (versionText == null) {
											Toast.makeText(context, context.getString(R.string.operation_failed),
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(context, versionText, Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}
					});
				}
			});

			if (Globals.DEBUG_TECH) {
				LinearLayout leftTechDataLayout = (LinearLayout) retView.findViewById(R.id.leftTechData);
				leftTechDataLayout.setVisibility(View.VISIBLE);
				mtUnitId = (TextView) retView.findViewById(R.id.unitId);
				mtType = (TextView) retView.findViewById(R.id.unitType);
				mtValue = (TextView) retView.findViewById(R.id.unitValue);
				mtRssiAp = (TextView) retView.findViewById(R.id.rssiAp);
				mtRssiEu = (TextView) retView.findViewById(R.id.rssiEu);

				LinearLayout rightTechDataLayout = (LinearLayout) retView.findViewById(R.id.rightTechData);
				rightTechDataLayout.setVisibility(View.VISIBLE);
				ImageView mtRssiRefresh = (ImageView) retView.findViewById(R.id.rssiRefresh);

				if (mtUnitId != null) {
					mtUnitId.setText("" + mUnitItem.unitId);
				}
				if (mtType != null) {
					mtType.setText("" + mUnitItem.type);
				}
				if (mtValue != null) {
					mtValue.setText("" + mUnitItem.value);
				}

				mtRssiRefresh.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View viewClicked) {
						CuInterface.getUnitStatus(mUnitItem, getStatusResponseHandler);
					}
				});
			}

		}

		// The long-press delay row is for LOGIC items that are not STAMP hardware; outside edit
		// mode it is hidden, but its listener is still attached.
		if (mUnitItem.getConfiguredType() == ConfiguredType.LOGIC && mUnitItem.getHardwareType() != HardwareType.STAMP) {
			LinearLayout pressDelayLayout = (LinearLayout) retView.findViewById(R.id.longPressLength);
			int longPressDelayVisibility = View.VISIBLE;
			if (editMode == false) {
				longPressDelayVisibility = View.GONE;
			}

			pressDelayLayout.setVisibility(longPressDelayVisibility);
			TextView editLongPressTime = (TextView) retView.findViewById(R.id.change_value_textview);
			editLongPressTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					PressDelayDialog dialog = new PressDelayDialog(getActivity(), R.style.switchDialog, mUnitItem);
					dialog.show();
				}
			});
		}


		if (mUnitItem.isThermostat()) {
			retView.findViewById(R.id.select_celsius).setVisibility(View.VISIBLE);
			TextView selectCelsius = retView.findViewById(R.id.select_celsius_switch);
			// create wrapper object for unit item
			Thermostat th = new Thermostat(mUnitItem);
			selectCelsius.setText(th.isCelsius() ? R.string.celsius : R.string.fahrenheit);
			selectCelsius.setOnClickListener(v -> {
				th.setCelsius(!th.isCelsius());
				selectCelsius.setText(th.isCelsius() ? R.string.celsius : R.string.fahrenheit);
				UnitItemService.updateUnitItem(th.getUnitItem());
			});
		} else {
			retView.findViewById(R.id.select_celsius).setVisibility(View.GONE);
		}
		// Fills the text and icons now, and onResume repeats it so that later changes to mUnitItem
		// appear when the fragment comes back.
		updateData();
		return retView;
	}

	private void updateIndirectControlView(final UnitItem mUnitItem) {
		// The entry shows only when all three hold: a tech build, edit mode, and an item that is
		// physical, IR or lockable.
		boolean indirectControlVisibility = Globals.DEBUG_TECH && this.editMode && (mUnitItem.isPhysical() || mUnitItem.isIRDevice() || mUnitItem.isLockable());
		this.mIndirectControlTextView.setVisibility(indirectControlVisibility ?  View.VISIBLE : View.GONE);
		if (indirectControlVisibility) {
			this.mIndirectControlTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OrLogger.debug("get Irelevant Data!!");
					startIndirectControlActivity(mUnitItem);
				}
			});
		}
	}

	/**
	 * Hands the item itself to the new activity under END_UNIT_EXTRA; the shared switchForAction
	 * reference is not used for this.
	 */
	private void startIndirectControlActivity(UnitItem item){
		Intent endUnitDetailsIntent = new Intent(getActivity(),
				IndirectControlActivity.class);
		endUnitDetailsIntent.putExtra(END_UNIT_EXTRA, item);
		startActivity(endUnitDetailsIntent);
	}

	/**
	 * REPEATER and VIRTUAL hide the whole panel. STAMP and TWO_WAY_PHYSICAL hide only the
	 * backlight part and show the lock part when the CU supports stamp lock. Any other type keeps
	 * the visibility set in the layout.
	 */
	private void updateBacklightLockViews(HardwareType hardwareType) {
		final boolean supportStampLock = CuVersion.isCuSupportStampLock();

		if (hardwareType == HardwareType.REPEATER || hardwareType == HardwareType.VIRTUAL) {
			this.backlightAndLockPanel.setVisibility(View.GONE);
		} else if (hardwareType == HardwareType.STAMP || hardwareType == HardwareType.TWO_WAY_PHYSICAL) {
			this.backlightMainContainer.setVisibility(View.GONE);
			this.backlightAndLockPanel.setVisibility(supportStampLock ? View.VISIBLE : View.GONE);
		}

		// Converts the stored backlight level back to an index and shows it without sending
		// anything to the CU.
		updateBacklight(Globals.backlightValueToIndex(NorriZoApp.app.switchForAction.backlight), false);

		if (this.editMode) {
			showPopupButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The popup gets the current level and the icon view; how a choice reaches
					// updateBacklight depends on BacklightPopup.
					BacklightPopup.show(NorriZoApp.app.switchForAction.backlight, getActivity(), mIconBacklightImageView);
				}
			});

			mLockedTextView.setOnClickListener(new OnClickListener() 										{
				@Override
				public void onClick(View v) {
					// The flag is flipped before the command is sent, and the failure branch of
					// each reply undoes it. For example, false becomes true, LOCK is sent, and an
					// error sets it back to false.
					mUnitItem.locked = !mUnitItem.locked;
					// Update end unit lock
					final UnitItemOperation newState = new UnitItemOperation();
					newState.unitId = mUnitItem.unitId;
					newState.type = mUnitItem.type;
					// The new flag picks the command: LOCK when now locked, UNLOCK when now
					// unlocked; the text and icon change only after a successful reply.
					if (mUnitItem.locked) {
						newState.newState = EndUnitValue.LOCK.getValue();
						CuInterface.performUnitOperation(newState, new CuResponseHandler() {
							@Override
							public void onReceive(Object response, boolean errorFlag) {
								if (currentActivity != null) {
									currentActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (errorFlag == false) {
												mLockedTextView.setText(currentActivity.getString(R.string.locked));
												mLokedIcon.setVisibility(View.VISIBLE);
											} else {
												mUnitItem.locked = false;
												Toast.makeText(currentActivity, currentActivity.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
											}
										}

									});
								}
							}
						});

					} else {
						newState.newState = EndUnitValue.UNLOCK.getValue();
						CuInterface.performUnitOperation(newState, new CuResponseHandler() {
							@Override
							public void onReceive(Object response, boolean errorFlag) {
								if (currentActivity != null) {
									currentActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (errorFlag == false) {
												mLockedTextView.setText(currentActivity.getString(R.string.unlocked));
												mLokedIcon.setVisibility(View.INVISIBLE);
											} else {
												mUnitItem.locked = true;
												Toast.makeText(currentActivity, currentActivity.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
											}
										}
									});
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * The row shows only for shutters, but the listener is attached for every item.
	 */
	private void updateShutterCalibrationView(UnitItem mUnitItem) {
		shutterCalibrationLinearLayout.setVisibility(mUnitItem.isShutter() ? View.VISIBLE : View.GONE);
		mShutterCalibrationTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pinCodeDialogBeforeCalibration();
			}
		});
	}

	/**
	 * value is an index shared by BACKLIGHT_LEVEL, BACKLIGHT_STRINGS and BACKLIGHT_ICONS. The
	 * level is written into mUnitItem before any reply; with sendToCu the label and icon change
	 * only on success, and without it they change at once.
	 */
	public void updateBacklight(final int value, boolean sendToCu) {
		mUnitItem.backlight = Globals.BACKLIGHT_LEVEL[value];
		if (sendToCu) {
			final UnitItemOperation newState = new UnitItemOperation();
			newState.unitId = mUnitItem.unitId;
			newState.type = mUnitItem.type;
			// The command code is BACKLIGHT_LEVEL0's value offset by the level, so level 2 sends
			// that value plus 2.
			newState.newState = EndUnitValue.BACKLIGHT_LEVEL0.getValue() + mUnitItem.backlight;

			CuInterface.performUnitOperation(newState, new CuResponseHandler() {

				@Override
				public void onReceive(Object response, boolean errorFlag) {
					if (currentActivity != null) {
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (errorFlag == false) {
									mBacklightTextView.setText(Globals.BACKLIGHT_STRINGS[value]);
									mIconBacklightImageView.setImageResource(Globals.BACKLIGHT_ICONS[value]);
								} else {
									Toast.makeText(currentActivity, currentActivity.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			});
		} else {
			mBacklightTextView.setText(Globals.BACKLIGHT_STRINGS[value]);
			mIconBacklightImageView.setImageResource(Globals.BACKLIGHT_ICONS[value]);
		}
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
	public void onResume() {
		super.onResume();
		updateData();
	}

	private void updateData() {
		// The base icon is always switch_on; the item icon prefers the type bitmap and falls back
		// to the drawable for iconIndex when that bitmap is null.
		mUnitBaseIcon.setImageResource(R.drawable.switch_on);
		Bitmap scaledBitmap = Globals.getImageBySwitchType(getActivity(), mUnitItem, true);
		if (scaledBitmap != null) {
			mUnitIcon.setImageBitmap(scaledBitmap);
		} else {
			mUnitIcon.setImageResource(Globals.getDrawableResourceID(getActivity(), mUnitItem.iconIndex, false));
		}
		mUnitNameTextView.setText(mUnitItem.name);
		mZoneNameTextView.setText(mUnitItem.zoneName);
		if (mUnitItem.isScenario()) {
			mDescriptionTextView.setText(mUnitItem.description);
		}
		mTypeTextView.setText(mUnitItem.getTypeName(getActivity()));

		// INVISIBLE keeps the lock icon's space, so the layout does not shift when the lock state
		// changes.
		if (mUnitItem.locked) {
			mLockedTextView.setText(getString(R.string.locked));
			mLokedIcon.setVisibility(View.VISIBLE);
		} else {
			mLockedTextView.setText(getString(R.string.unlocked));
			mLokedIcon.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Uses the PIN dialog in COSTUME_USE mode with a custom title and text; once codeValid is
	 * called it sends PERFORM_CALIBRATION, and the reply handler is empty.
	 */
	private void pinCodeDialogBeforeCalibration() {
		PINCodeDialogParams dialogParams = new PINCodeDialogParams("Shutter Calibration", "Shutter will calibrate, wait until done", new PINCodeResults() {
			@Override
			public void codeValid(boolean validated) {
				UnitItemOperation newState = new UnitItemOperation();
				newState.unitId = mUnitItem.unitId;
				newState.type = mUnitItem.type;
				newState.newState = EndUnitValue.PERFORM_CALIBRATION.getValue();
				CuInterface.performUnitOperation(newState, new CuResponseHandler() {

					@Override
					public void onReceive(Object response, boolean errorFlag) {

					}
				});

			}
		});

		new PINCodeDialog(getActivity(), DialogMode.COSTUME_USE, dialogParams).show();
	}

}
