package com.lanviza.capture;

import android.view.View;

/**
 * Keeps a view's alpha while a capture hides the view, and puts it back.
 */
class ViewFader implements Restorable {

	private final View view;

	private final float alpha;

	ViewFader(View view) {
		this.view = view;
		this.alpha = view.getAlpha();
	}

	@Override
	public void restore() {
		view.setAlpha(alpha);
	}
}
