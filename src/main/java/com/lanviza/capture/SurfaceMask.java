package com.lanviza.capture;

import android.view.SurfaceView;

/**
 * Sets a surface view that a capture made draw back to not drawing.
 */
class SurfaceMask implements Restorable {

	private final SurfaceView surfaceView;

	SurfaceMask(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	public void restore() {
		surfaceView.setWillNotDraw(true);
	}
}
