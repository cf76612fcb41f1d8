package com.lanviza.capture;

import android.view.View;
import android.view.ViewGroup;

/**
 * Removes an overlay that a capture added to the view tree.
 */
class OverlayWrapper implements Restorable {

	private final View overlay;

	OverlayWrapper(View overlay) {
		this.overlay = overlay;
	}

	@Override
	public void restore() {
		((ViewGroup) overlay.getParent()).removeView(overlay);
	}
}
