/*
 * Shows a Somfy control dialog with My, Up and Down buttons for one UnitItem. The constructor
 * resets the item's value to 0, loads the layout and then wires the views, so the layout must be
 * set before init looks up the buttons. Each button stores its Somfy value in the item and sends
 * it with UnitItemService when performAction is true. When closeOnAction is set, the button also
 * hides the dialog and passes the item to the action listener, or to a local broadcast if there is
 * none. getState reads back the last chosen value.
 */
package com.norrizo.client.somfy.dialogs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.dialogs.BaseDialog;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.somfy.Somfy;
import com.norrizo.client.unitItem.UnitItemService;
import com.norrizo.data.UnitItem;

public class SomfyDialog extends BaseDialog {

	private boolean performAction;
	private boolean closeOnAction = false;
	private Button somfyMyButton;
	private ImageButton somfyUpButton;
	private ImageButton somfyDownButton;
	private Context context;
	private UnitItem unitItem;
	private DialogHelper dialogHelper;

	public SomfyDialog(Context context, DialogHelper dialogHelper, UnitItem unitItem, boolean performAction) {
		super(context, R.style.switchDialog);
		this.performAction = performAction;
		// Cleared so that getState returns 0 until a button is pressed; this also changes the
		// caller's UnitItem, since the same object is kept.
		unitItem.value = 0;
		this.unitItem = unitItem;
		this.setContentView(R.layout.dialog_somfy);
		this.dialogHelper = dialogHelper;
		this.context = context;
		init();
	}

	public void setCloseOnAction(boolean closeOnAction) {
		this.closeOnAction = closeOnAction;
	}

	private void updateView() {

		ImageView iconImage = (ImageView) findViewById(R.id.switchIconImageButton);
		int drawableResourceID = Globals.getDrawableResourceID(context, unitItem.iconIndex, true);
		iconImage.setImageResource(drawableResourceID);

		TextView unitName = (TextView) findViewById(R.id.unitName);
		unitName.setText(unitItem.name);

		TextView unitLocation = (TextView) findViewById(R.id.unitLocation);
		unitLocation.setText(unitItem.zoneName);
	}

	private void setupInteractiveEvents() {
		final SomfyDialog dialog = this;
		somfyMyButton.setOnClickListener(view -> {
			dialog.unitItem.value = Somfy.MY_VAL;
			if (dialog.performAction) {
				UnitItemService.updateUnitItem(dialog.unitItem);
			}
			if (dialog.closeOnAction) {
				// The dialog is hidden first and the item reported after; both happen only when
				// closeOnAction is true.
				dialogHelper.hideDialog();
				dialog.saveItem();
			}
		});
		somfyUpButton.setOnClickListener(view -> {
			dialog.unitItem.value = Somfy.UP_VAL;
			if (dialog.performAction) {
				UnitItemService.updateUnitItem(dialog.unitItem);
			}
			if (dialog.closeOnAction) {
				dialogHelper.hideDialog();
				dialog.saveItem();
			}
		});
		somfyDownButton.setOnClickListener(view -> {
			dialog.unitItem.value = Somfy.DOWN_VAL;
			if (dialog.performAction) {
				UnitItemService.updateUnitItem(dialog.unitItem);
			}
			if (dialog.closeOnAction) {
				dialogHelper.hideDialog();
				dialog.saveItem();
			}
		});
		ImageButton close = (ImageButton) findViewById(R.id.close);
		// Close only hides the dialog; it neither sends nor reports the item.
		close.setOnClickListener(view -> dialogHelper.hideDialog());
	}

	private void saveItem() {
		// actionListener is inherited from BaseDialog; when none is set, the item is sent as a
		// local broadcast instead.
		if (actionListener != null) {
			actionListener.onAction(unitItem);
		} else {
			Intent intent = new Intent("norrizo-local-broadcast-messages");
			// Receivers tell the source apart by this sb-source tag and read the item from
			// sb-param.
			intent.putExtra("sb-source", "ShutterDialog");
			intent.putExtra("sb-param", unitItem);
			LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
		}
	}

	private void init() {
		somfyUpButton = (ImageButton) findViewById(R.id.somfyUpButton);
		somfyDownButton = (ImageButton) findViewById(R.id.somfyDownButton);
		somfyMyButton = (Button) findViewById(R.id.somfyMyButton);

		updateView();
		setupInteractiveEvents();
	}

	/**
	 * Returns 0 until a button press sets a Somfy value.
	 */
	public int getState() {
		return unitItem.value;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
}
