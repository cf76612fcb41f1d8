/*
 * Shows a dimmer control for one UnitItem: a seek bar with a percentage label, plus max and off
 * buttons, each of which writes a level into unitItem.value and reports it. Reports go to the
 * ActionListener when one is set. Otherwise, and only if withAction is true, they go out as a
 * local broadcast carrying the item. After either path the dialog is hidden through DialogHelper.
 * While the bar is dragged, every progress change restarts a 500 ms Timer, so a level held still
 * that long is broadcast before the finger lifts; releasing cancels that timer and reports the
 * final level.
 */
package com.norrizo.client.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.data.UnitItem;

import java.util.Timer;
import java.util.TimerTask;

public class DimmerDialog extends BaseDialog {
	
	public final static String NOTIFICATION_ID = DimmerDialog.class.getSimpleName();
	
	/**
	 * Quiet period after the last progress change before doActionOnTimerTik broadcasts the dragged
	 * level.
	 */
	public final static int WAIT_BEFORE_SENDING_COMMAND = 500; // ms
	
	DisplayMetrics metrics;
	DialogHelper dialogHelper;
	
	/**
	 * Holds at most one pending send, because runTimer calls stopTimer before scheduling, so only
	 * the latest drag position is scheduled.
	 */
	Timer touchStopTimer;
	SeekBar seekBar;
	/**
	 * When true and no actionListener is set, level changes are published as local broadcasts;
	 * otherwise they are only stored in unitItem.
	 */
	boolean withAction;
	Context context;
	UnitItem unitItem;
	
	public DimmerDialog(Context context,DialogHelper dialogHelper, UnitItem unitItem,boolean withAction) {
		super(context,R.style.switchDialog);
		this.dialogHelper = dialogHelper;
		setContentView(R.layout.dialog_dimmer);
		this.withAction = withAction;
		this.context = context;
		this.unitItem = unitItem;
		init();
	}

	/**
	 * Listener variant: withAction is forced false, so neither the buttons, the release handler
	 * nor the timer tick ever broadcast; the listener is the only consumer.
	 */
	public DimmerDialog(Context context,DialogHelper dialogHelper, UnitItem unitItem,ActionListener actionListener) {
		super(context,R.style.switchDialog);
		this.actionListener = actionListener;
		this.dialogHelper = dialogHelper;
		setContentView(R.layout.dialog_dimmer);
		this.withAction = false;
		this.context = context;
		this.unitItem = unitItem;
		init();
	}

	private void init() {
		
		metrics = context.getResources().getDisplayMetrics();
		ImageView mainButton = (ImageView) findViewById(R.id.switchIconImageButton);
		
		// A custom bitmap for the item takes priority; the icon index picks a stock drawable only
		// when no bitmap is returned.
		Bitmap image = Globals.getImageBySwitchType(this.context, this.unitItem, true);
		if (image != null) {
			mainButton.setImageBitmap(image);
		} else {
			mainButton.setImageResource(Globals.getDrawableResourceID(this.context, this.unitItem.iconIndex, true));
		}
		
		final Button max = (Button)findViewById(R.id.maxButton);
		max.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The level is written into the item before notifying, so the receiver reads the
				// new value from the item itself.
				unitItem.value = 100;
				if (actionListener != null) {
					actionListener.onAction(unitItem);
				} else {
					if (withAction) {
						// Receivers match on this action string and the sb-source/sb-param extras;
						// the same trio is built in every send path of this dialog.
						Intent intent = new Intent("norrizo-local-broadcast-messages");
						intent.putExtra("sb-source", DimmerDialog.class.getSimpleName());
						intent.putExtra("sb-param", unitItem);
						LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
					}
				}
				dialogHelper.hideDialog();
			    
			}
		});
		
		final Button off = (Button)findViewById(R.id.minButton);
		off.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				unitItem.value = 0;
				if (actionListener != null) {
					actionListener.onAction(unitItem);
				} else {
					if (withAction) {
						Intent intent = new Intent("norrizo-local-broadcast-messages");
						intent.putExtra("sb-source", DimmerDialog.class.getSimpleName());
						intent.putExtra("sb-param", unitItem);
						LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
					}
				}
				dialogHelper.hideDialog();
			}
		});
		
		// The initial highlight is based on the raw stored value, before the seek bar is set up.
		handleButtons(unitItem.value, max, off);
		TextView name = (TextView) findViewById(R.id.unitName);
		name.setText(unitItem.name);

		TextView location = (TextView) findViewById(R.id.unitLocation);
		location.setText(unitItem.zoneName);
		
		ImageButton close = (ImageButton)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogHelper.hideDialog();
			}
		});
		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		int progress = unitItem.value;
		// A stored 99 is shown as full: the bar and label both read 100%, while every other value
		// passes through unchanged.
		if (progress == 99) progress = 100;
		seekBar.setProgress(progress);
		final TextView seekBarValue = (TextView) findViewById(R.id.dimmerValue);
		seekBarValue.setText(String.valueOf(progress) + "%");
		
		// The listener is attached after setProgress, so placing the initial position does not
		// start the send timer.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
		
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Cancelling the pending tick first leaves this handler as the one that reports
				// the final level before the dialog closes.
				stopTimer();
				unitItem.value = seekBar.getProgress();
				
				if (actionListener != null) {
					actionListener.onAction(unitItem);
				} else {
					if (withAction) {
						Intent intent = new Intent("norrizo-local-broadcast-messages");
						intent.putExtra("sb-source", DimmerDialog.class.getSimpleName());
						intent.putExtra("sb-param", unitItem);
						LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
					}
				}
				dialogHelper.hideDialog();
				
			}
		
			public void onStartTrackingTouch(SeekBar seekBar) {
				position();
			}
		
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				seekBarValue.setText(String.valueOf(progress) + "%");
				handleButtons(progress, max, off);
				// Every change restarts the countdown, including changes not made by the user,
				// since fromUser is not checked.
				runTimer();
			}
		});
	}

	// Margin for the value label: moves from 300dp at 0% down to 50dp at 100%.
	private int getDimmerTextMargin(int progress) {
		// Worked example at 50% with density 1: 290 - (250 / 100 * 50) + 10 = 175 px, truncated to
		// an int by intValue.
		double min = 40f * metrics.density;
		double max = 290f * metrics.density;
		double result = (max - (((max - min) / 100) * progress)) + (10f * metrics.density);  
		return Double.valueOf(result).intValue();
	}

	/**
	 * Off is highlighted only at exactly 0 and max only at exactly 100; a level such as 40 leaves
	 * neither selected.
	 */
	private void handleButtons(int progress, Button max, Button off) {
		if (progress == 0) {
			off.setSelected(true);
			max.setSelected(false);
		} else if (progress == 100) {
			off.setSelected(false);
			max.setSelected(true);
		} else {
			off.setSelected(false);
			max.setSelected(false);
		}
	}
	
	public int getState() {return unitItem.value;}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	public void position() {
	    Button myButton = (Button) findViewById(R.id.minButton);
	    int[] location = new int[2];
	    myButton.getLocationOnScreen(location);
	    myButton.getLocationInWindow(location);
	}
	
	/**
	 * Does nothing once the reference is null; cancel plus purge drop the scheduled task before
	 * the reference is released.
	 */
	private void stopTimer() {
		if (touchStopTimer != null) {
			Log.d(NOTIFICATION_ID, "stopTimer");
			touchStopTimer.cancel();
			touchStopTimer.purge();
			touchStopTimer = null;
		}
	}

	
	private void runTimer() {
		stopTimer();
		touchStopTimer = new Timer();
		touchStopTimer.schedule(new doActionOnTimerTik(), WAIT_BEFORE_SENDING_COMMAND);
	}

	
	/**
	 * Runs on the Timer's own thread, not the UI thread. It broadcasts only when no listener is
	 * set, withAction is true and the bar differs from the stored value; for example, stored 30
	 * with the bar at 55 sends 55. It never hides the dialog.
	 */
	class doActionOnTimerTik extends TimerTask {
		
		@Override
		public void run() {
			
				Log.d("***", "doActionOnTimerTik");
				stopTimer();
				if (actionListener == null && withAction && unitItem.value != seekBar.getProgress()) {
					unitItem.value = seekBar.getProgress();
    				Intent intent = new Intent("norrizo-local-broadcast-messages");
    				intent.putExtra("sb-source", DimmerDialog.class.getSimpleName());
    				intent.putExtra("sb-param", unitItem);
    				LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
				}
		}
	}
  
}
