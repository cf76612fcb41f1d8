package com.lanviza.capture;

import android.graphics.Rect;
import android.view.View;

/**
 * A view of a class that a capture reports apart, with its bounds on screen.
 */
public class ViewRegion {

	public final String className;

	public final View view;

	public final Rect screenBounds;

	public ViewRegion(String className, View view, Rect screenBounds) {
		this.className = className;
		this.view = view;
		this.screenBounds = screenBounds;
	}
}
