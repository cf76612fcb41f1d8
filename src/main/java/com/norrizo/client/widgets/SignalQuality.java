/*
 * A compound view that shows an integer signal reading as five coloured bars plus the number
 * itself. setValue passes the reading to the static setQualityValue and then writes the digits
 * into the text field. setQualityValue works on any view that holds the same bar ids. It first
 * turns every bar off, then lights bars by threshold, and setImageQuality maps each state to a
 * drawable.
 */
package com.norrizo.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrizo.client.R;

public class SignalQuality extends LinearLayout {

	/**
	 * Ids of the five bar images in bar order; every update resets all of them to off.
	 */
	public static int[] SignalIndicators = { R.id.signal1ImageView, R.id.signal2ImageView, R.id.signal3ImageView, R.id.signal4ImageView, R.id.signal5ImageView };

	TextView signalValueText;

	View rootView;
	Context mContext;

	public enum SignalState {
		OFF, GOOD, POOR, BAD
	}

	public SignalQuality(Context context) {
		super(context);
		init(context);
	}

	public SignalQuality(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SignalQuality(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context ctx) {
		mContext = ctx;
		// With this view passed as the root, the layout is attached here and rootView is this view
		// itself, so bar lookups search the inflated children.
		rootView = inflate(mContext, R.layout.widget_signal_quality, this);
		signalValueText = (TextView) findViewById(R.id.signalValueText);
	}

	public void setValue(int value) {
		setQualityValue(rootView, value);
		signalValueText.setText(String.valueOf(value));
	}

	public static void setQualityValue(View view, int value) {

		// The reset is needed because the branches below only switch bars on; without it, bars lit
		// by an earlier higher reading would stay lit.
		for (int i = 0; i < SignalIndicators.length; i++) {
			setImageQuality(view, SignalIndicators[i], SignalState.OFF);
		}

		// below 100: one bad bar, or two poor bars from 90; from 100 up: three to five good bars
		if (value < 100) {
			if (value >= 90) {
				setImageQuality(view, R.id.signal2ImageView, SignalState.POOR);
				setImageQuality(view, R.id.signal1ImageView, SignalState.POOR);
			} else {
				setImageQuality(view, R.id.signal1ImageView, SignalState.BAD);
			}

		} else {
			setImageQuality(view, R.id.signal3ImageView, SignalState.GOOD);
			setImageQuality(view, R.id.signal2ImageView, SignalState.GOOD);
			setImageQuality(view, R.id.signal1ImageView, SignalState.GOOD);
			// Example: 115 lights bars 1 to 3, then bar 4 because it passes 110, but not bar 5;
			// 120 or more lights all five.
			if (value >= 120)
				setImageQuality(view, R.id.signal5ImageView, SignalState.GOOD);
			if (value >= 110)
				setImageQuality(view, R.id.signal4ImageView, SignalState.GOOD);
		}
	}

	private static void setImageQuality(View view, int resId, SignalState state) {
		ImageView image = (ImageView) view.findViewById(resId);
		// Ids missing from the given view are skipped, so a layout may hold only some of the bars.
		if (image != null) {
			if (state == SignalState.GOOD) {
				image.setImageResource(R.drawable.signal_shape_on);
			} else if (state == SignalState.POOR) {
				image.setImageResource(R.drawable.signal_shape_poor);
			} else if (state == SignalState.BAD) {
				image.setImageResource(R.drawable.signal_shape_bad);
			} else {
				image.setImageResource(R.drawable.signal_shape_off);
			}
		}
	}
}
