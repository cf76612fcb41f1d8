/*
 * Collects a four-digit PIN through a hidden edit text mirrored into four segment views, and
 * confirms an action once the typed code matches Globals.PIN_CODE. Each constructor stores the
 * target (unit item, device, user or custom params). init then fills the header texts for the
 * chosen DialogMode and wires the buttons and the text watcher. On a match the watcher sends a
 * local broadcast tagged with NOTIFICATION_ID carrying a mode-specific payload, or calls the
 * custom callback, and dismisses; in DEFINE_PIN_CODE mode the save button broadcasts the typed
 * code instead. show and hide move focus and the soft keyboard to and from the hidden field.
 */
package com.norrizo.client.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.data.BroadCastMessage;
import com.norrizo.data.UnitItem;
import com.norrizo.data.users.Device;
import com.norrizo.data.users.NorriZoUser;

public class PINCodeDialog extends Dialog {

	/**
	 * Used as the "sb-source" extra of each broadcast this dialog sends, so receivers can tell its
	 * messages apart.
	 */
	public static final String NOTIFICATION_ID = "PINCodeDialog";

	final String TAG = NOTIFICATION_ID;
	Dialog dialog;
	Activity activity;
	UnitItem unitItem;
	Device device;
	/**
	 * Set only by the params constructor; COSTUME_USE mode reads its header texts and result
	 * callback from here, so that mode needs that constructor.
	 */
	PINCodeDialogParams mPinCodeDialogParams;

	NorriZoUser user;

	EditText pincodeHiddenEditText;
	/**
	 * One display slot per PIN digit; the count matches the four-character length the watcher
	 * checks.
	 */
	TextView segments[] = new TextView[4];

	/**
	 * Selects both the texts init shows and what happens when the correct PIN is entered.
	 */
	public enum DialogMode {
		SWITCH_DELETE, CENTRAL_UNIT_FORMAT, USER_DELETE, DEVICE_DELETE, DEFINE_PIN_CODE, CENTRAL_UNIT_RESTORE, COSTUME_USE, SYNC_TIME;
	};

	/**
	 * Leaves unitItem, user and device unset, so it only suits modes whose init branch and payload
	 * read none of them, such as CENTRAL_UNIT_FORMAT, CENTRAL_UNIT_RESTORE, SYNC_TIME or
	 * DEFINE_PIN_CODE.
	 */
	public PINCodeDialog(Activity activity, DialogMode mode) {
		super(activity, R.style.switchDialog);
		// setContentView must come before init, which looks up every view by id.
		setContentView(R.layout.dialog_input_pin_code);
		dialog = this;

		this.activity = activity;
		this.unitItem = null;
		init(mode);
	}

	public PINCodeDialog(Activity activity, DialogMode mode, PINCodeDialogParams pinCodeDialogParams){
		super(activity, R.style.switchDialog);
		setContentView(R.layout.dialog_input_pin_code);
		dialog = this;

		this.activity = activity;
		this.unitItem = null;
		mPinCodeDialogParams = pinCodeDialogParams;
		init(mode);

	}
	

	/**
	 * Needed for SWITCH_DELETE, whose header shows the item's name and zone and whose broadcast
	 * carries the item itself.
	 */
	public PINCodeDialog(Activity activity, UnitItem unitItem, DialogMode mode) {
		super(activity, R.style.switchDialog);
		setContentView(R.layout.dialog_input_pin_code);
		dialog = this;

		this.activity = activity;
		this.unitItem = unitItem;
		init(mode);
	}

	/**
	 * For DEVICE_DELETE: the device name is appended to the subtitle and the device object is the
	 * broadcast payload.
	 */
	public PINCodeDialog(Activity activity, Device device, DialogMode mode) {
		super(activity, R.style.switchDialog);
		setContentView(R.layout.dialog_input_pin_code);
		dialog = this;

		this.activity = activity;
		this.unitItem = null;
		this.user = null;
		this.device = device;
		init(mode);
	}

	/**
	 * For USER_DELETE: the user's name is appended to the hint and the user object is sent on
	 * success.
	 */
	public PINCodeDialog(Activity activity, NorriZoUser user, DialogMode mode) {
		super(activity, R.style.switchDialog);
		setContentView(R.layout.dialog_input_pin_code);
		dialog = this;

		this.activity = activity;
		this.unitItem = null;
		this.user = user;
		init(mode);
	}

	/**
	 * Reuses the wrong-code view to show a locked hint; hiding it also restores the wrong-code
	 * text, which the watcher sets again anyway before showing a wrong code.
	 */
	public void setLockedMessage(boolean show){
		TextView wrongCodeTextView = (TextView) findViewById(R.id.wrongCodeTextView);
		if (show){
			wrongCodeTextView.setVisibility(View.VISIBLE);
			wrongCodeTextView.setText(R.string.hint_locked_switch);
		} else {
			wrongCodeTextView.setVisibility(View.INVISIBLE);
			wrongCodeTextView.setText(R.string.wrong_code);
			
		}
	}
	
	private void init(final DialogMode mode) {
		TextView unitNameTextView = (TextView) findViewById(R.id.unitName);
		TextView unitLocationTextView = (TextView) findViewById(R.id.unitLocation);

		TextView pinCodeHintTextView = (TextView) findViewById(R.id.pinCodeHintTextView);
		pinCodeHintTextView.setVisibility(View.VISIBLE);
		final TextView wrongCodeTextView = (TextView) findViewById(R.id.wrongCodeTextView);
		final LinearLayout image_container = (LinearLayout) findViewById(R.id.buttonsContainer);
		final RelativeLayout pinCodeHintContainer = (RelativeLayout) findViewById(R.id.pinCodeHintContainer);
		
		// The buttons row starts hidden and is made visible only in DEFINE_PIN_CODE mode.
		image_container.setVisibility(View.GONE);

		
		TextView HeaderSectionTextView = (TextView) findViewById(R.id.headerSectionText);

		if (mode == DialogMode.SWITCH_DELETE) {
			unitLocationTextView.setVisibility(View.VISIBLE);
			unitNameTextView.setText(unitItem.name);
			unitLocationTextView.setText(unitItem.zoneName);
			HeaderSectionTextView.setText(activity.getString(R.string.title_delete_switch));
		} else if (mode == DialogMode.CENTRAL_UNIT_FORMAT){
			unitLocationTextView.setVisibility(View.GONE);
			HeaderSectionTextView.setText(activity.getString(R.string.title_format_cu));
			unitNameTextView.setText(activity.getString(R.string.hint_format_cu));
		} else if (mode == DialogMode.USER_DELETE){
			unitLocationTextView.setVisibility(View.GONE);
			HeaderSectionTextView.setText(activity.getString(R.string.title_delete_user));
			unitNameTextView.setText(activity.getString(R.string.hint_delete_user)+"\n"+user.name);
		} else if (mode == DialogMode.DEVICE_DELETE){
			unitLocationTextView.setVisibility(View.GONE);
			HeaderSectionTextView.setText(activity.getString(R.string.title_delete_device));
			unitNameTextView.setText(activity.getString(R.string.hint_delete_device)+"\n"+device.name);
		} else if (mode == DialogMode.DEFINE_PIN_CODE){
			unitLocationTextView.setVisibility(View.GONE);
			HeaderSectionTextView.setText(activity.getString(R.string.define_pin_code));
			unitNameTextView.setText(activity.getString(R.string.pin_code_subtitle_p1)+"\n"+activity.getString(R.string.pin_code_subtitle_p2));
			pinCodeHintContainer.setVisibility(View.GONE);
			wrongCodeTextView.setVisibility(View.GONE);
			
			image_container.setVisibility(View.VISIBLE);
		} else if (mode == DialogMode.CENTRAL_UNIT_RESTORE){
			unitLocationTextView.setVisibility(View.GONE);
			HeaderSectionTextView.setText(activity.getString(R.string.restored_from_backup));
			unitNameTextView.setText(activity.getString(R.string.all_switches_restored));
		} else if (mode == DialogMode.COSTUME_USE){
			unitLocationTextView.setVisibility(View.GONE);
			HeaderSectionTextView.setText(mPinCodeDialogParams.dialogHeader);
			unitNameTextView.setText(mPinCodeDialogParams.dialogSubHeader);
		} else {
			unitLocationTextView.setVisibility(View.GONE);
			HeaderSectionTextView.setText(activity.getString(R.string.are_you_sure));
			unitNameTextView.setVisibility(View.GONE);
		}

		Button save = (Button) findViewById(R.id.savePinCodeButton);
		Button cancel = (Button) findViewById(R.id.cancelPinCodeButton);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Broadcasts whatever has been typed with the "new_pin_code:" prefix, without a length or
		// match check; typing 12 sends "new_pin_code:12".
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent broadCastIntent = new Intent(
						"norrizo-local-broadcast-messages");
				broadCastIntent.putExtra("sb-source", TAG);
				String newPinCodeString = "new_pin_code:"
						+ pincodeHiddenEditText.getText().toString();
				broadCastIntent.putExtra("sb-param", new BroadCastMessage(newPinCodeString));
				LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(broadCastIntent);
				dismiss();
			}

		});

		ImageButton closeButton = (ImageButton) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The save listener only reads this field when clicked, so assigning it after the
		// listeners are set is enough.
		pincodeHiddenEditText = (EditText) findViewById(R.id.pincodeHidenEditText);

		// The typed digits go into a hidden edit text and are shown one per segment
		segments[0] = (TextView) findViewById(R.id.segment1TextView);
		segments[1] = (TextView) findViewById(R.id.segment2TextView);
		segments[2] = (TextView) findViewById(R.id.segment3TextView);
		segments[3] = (TextView) findViewById(R.id.segment4TextView);

		// Runs after every change to the hidden field, including the programmatic clear after a
		// wrong code.
		pincodeHiddenEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				
				// A new keystroke hides any previous wrong-code message.
				wrongCodeTextView.setVisibility(View.INVISIBLE);
				
				String text = s.toString();

				// All four segments are blanked first so deleted digits disappear; going from
				// "123" to "12" leaves the third segment empty.
				segments[0].setText("");
				segments[1].setText("");
				segments[2].setText("");
				segments[3].setText("");

				// Segments are filled only for one to four characters, which keeps the index
				// within the four-element array; empty or longer text leaves all segments blank
				// and skips the check.
				if (text != null && text.length() > 0 && text.length() < 5) {
					for (int i = 0 ; i < text.length() ; i++) {
						segments[i].setText(text.charAt(i) + "");
					}
					if (pincodeHiddenEditText.getText().length() == 4) {
						// Compared as integers, so leading zeros do not count: "0042" matches a
						// stored PIN whose numeric value is 42.
						if (Integer.valueOf(pincodeHiddenEditText.getText().toString()).intValue() == Integer.valueOf(Globals.PIN_CODE).intValue()) {
							Intent broadCastIntent = new Intent(
									"norrizo-local-broadcast-messages");
							broadCastIntent
									.putExtra("sb-source", TAG);

							// Chooses the "sb-param" payload: the target object for the delete
							// modes, or a BroadCastMessage keyword for format, restore and sync.
							switch (mode) {

							case SWITCH_DELETE:
								broadCastIntent.putExtra("sb-param",unitItem);
								break;

							case CENTRAL_UNIT_FORMAT:
								String formatString = "format";
								broadCastIntent.putExtra("sb-param",new BroadCastMessage(formatString));
								break;

							case USER_DELETE:
								broadCastIntent.putExtra("sb-param",user);
								break;
							
							case DEVICE_DELETE:
								broadCastIntent.putExtra("sb-param",device);
								break;
							
							case CENTRAL_UNIT_RESTORE:
								String restoreKey = "restore";
								broadCastIntent.putExtra("sb-param",new BroadCastMessage(restoreKey));
								break;

							// A matching code in this mode returns early with no broadcast and no
							// dismiss; saving is left to the save button.
							case DEFINE_PIN_CODE:
								return;
							// Reports success through the caller's callback; the intent built
							// above is not sent for this mode.
							case COSTUME_USE:
								mPinCodeDialogParams.pinCodeResults.codeValid(true);
								break;
								
							case SYNC_TIME:
								String syncString = "sync_time";
								broadCastIntent.putExtra("sb-param",new BroadCastMessage(syncString));
								break;
							}
							
							if (mode!=DialogMode.COSTUME_USE)
								LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(broadCastIntent);
							
							dismiss();

						} else {
							// In DEFINE_PIN_CODE mode a non-matching code is the normal case, so
							// the typed digits are kept.
							if (mode!=DialogMode.DEFINE_PIN_CODE){
								// Clearing re-enters the watcher, which hides the wrong-code view;
								// the message is shown only after this call so that nested pass
								// cannot hide it.
								pincodeHiddenEditText.setText("");
								
								wrongCodeTextView.setText(R.string.wrong_code);
								wrongCodeTextView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				// Keeps focus on the hidden field so keystrokes keep landing in it.
				pincodeHiddenEditText.requestFocus();
			}

			public void beforeTextChanged(CharSequence s, int start, int c,
					int a) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Posted to the field's message queue so focus and the keyboard request run after the
		// dialog window has been shown; SHOW_IMPLICIT asks for the keyboard without forcing it.
		pincodeHiddenEditText.post(new Runnable() {

			@Override
			public void run() {
				pincodeHiddenEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)pincodeHiddenEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(pincodeHiddenEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});

	}

	@Override
	public void hide() {
		super.hide();
		// Clears focus and closes the keyboard using the field's window token, then drops the
		// reference to the field.
		pincodeHiddenEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager)pincodeHiddenEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pincodeHiddenEditText.getWindowToken(), 0);
		
		pincodeHiddenEditText = null;

	}
}
