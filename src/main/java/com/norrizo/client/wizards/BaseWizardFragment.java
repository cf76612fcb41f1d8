/*
 * A base class for wizard step fragments. A subclass sets rootView from its layout and then calls
 * init, which finds the title and wires the close and back buttons. onAttach casts the host
 * activity to OnFinishListener, so the host must implement it for finishBaseActivity to reach it.
 * setQualityPanelWithSwitch shows an RSSI reading as signal bars and a labelled text on the UI
 * thread.
 */
package com.norrizo.client.wizards;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.widgets.SignalQuality;

public abstract class BaseWizardFragment extends BaseSlideAnimatedFragment {

	public View rootView;

	protected TextView 		titleTextView;
	protected ImageButton 	closeButton;
	protected ImageButton 	backButton;
	protected OnFinishListener 	onFinishListener;

	@Override 
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// A host activity that does not implement OnFinishListener causes a ClassCastException
		// here.
		onFinishListener = (OnFinishListener) activity;	
	}

	protected void setTitleText(String title) {
		titleTextView.setText(title);
	}

	/**
	 * rootView must already be set. attachButtons has to run first because it assigns backButton,
	 * which is used just below.
	 */
	protected void init(boolean showCloseButton, boolean showBackButton) {
		titleTextView 	= (TextView) 		rootView.findViewById(R.id.titleTextView);
		attachButtons(showCloseButton);
		if(showBackButton) {
			backButton.setVisibility(View.VISIBLE);
		}
		else {
			backButton.setVisibility(View.INVISIBLE);
		}
	}

	protected void attachButtons(boolean showCloseButton) {
		OrLogger.debug("[SwitchSetupStepOneFragment] attachButtons:"+showCloseButton);
		closeButton = (ImageButton) rootView.findViewById(R.id.closeButton);
		if(showCloseButton) {
			closeButton.setVisibility(View.VISIBLE);
			// Close finishes the host activity directly, without going through the listener.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});
		}
		else {
			closeButton.setVisibility(View.INVISIBLE);
		}
		backButton = (ImageButton) rootView.findViewById(R.id.backButton);
		// on back click
		backButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				performBack();
			}
		});
	}

	protected void setQualityPanelWithSwitch(final int rssiEu) {
		if(getActivity() != null) {
			// Posting to the UI thread lets background callers use this method. When the fragment
			// is detached, getActivity is null and the update is skipped.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SignalQuality.setQualityValue(rootView, rssiEu);

					TextView signalView = (TextView) rootView.findViewById(R.id.textViewSignal);
					// The comparisons are strict, so a reading equal to the normal level is
					// labelled normal and one equal to the bad level is labelled poor. The bars
					// use their own thresholds in SignalQuality.
					if (rssiEu > Globals.RSSI_NORMAL_SIGNAL_LEVEL) {
						signalView.setText(String.format("%d - %s", rssiEu, getString(R.string.good_signal_quality)));
					} else if (rssiEu > Globals.RSSI_BAD_SIGNAL_LEVEL) {
						signalView.setText(String.format("%d - %s", rssiEu, getString(R.string.normal_signal_quality)));
					} else {
						signalView.setText(String.format("%d - %s", rssiEu, getString(R.string.poor_signal_quality)));
					}
				}
			});
		}
	}


	protected void finishBaseActivity() {
		onFinishListener.finishBaseActivity();
	}

	/**
	 * Interface for base activity
	 */
	public interface OnFinishListener {
		void finishBaseActivity();
	}
}
