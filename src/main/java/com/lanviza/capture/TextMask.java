package com.lanviza.capture;

import android.content.res.ColorStateList;
import android.widget.TextView;

/**
 * Keeps a text view's colours while a capture hides its text, and puts them back.
 */
class TextMask implements Restorable {

	private final TextView textView;

	private final ColorStateList colors;

	TextMask(TextView textView) {
		this.textView = textView;
		this.colors = textView.getTextColors();
	}

	@Override
	public void restore() {
		textView.setTextColor(colors);
	}
}
