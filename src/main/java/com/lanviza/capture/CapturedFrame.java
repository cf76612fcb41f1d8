package com.lanviza.capture;

/**
 * Pixels read back from a GL view: RGBA, bottom row first.
 */
public class CapturedFrame {

	public final int[] pixels;

	public final int width;

	public final int height;

	public CapturedFrame(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}
}
