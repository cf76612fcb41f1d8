/*
 * Keeps one hash per pixel row of a bitmap so a later bitmap can be checked for change without
 * holding the original pixels. The constructor records the size and row hashes, and differsFrom
 * hashes the other bitmap row by row and stops at the first mismatch.
 */
package com.lanviza.util;

import android.graphics.Bitmap;

import java.util.Arrays;

public class BitmapFingerprint {

	private int width;
	private int height;
	/**
	 * Holds one Arrays.hashCode value per row, indexed by y, so equal hashes stand in for equal
	 * rows.
	 */
	private int[] rowHashes;

	public BitmapFingerprint(final Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		rowHashes = new int[height];

		int[] rowPixels = new int[width];

		for (int y = 0; y < height; y++) {
			bitmap.getPixels(rowPixels, 0, width, 0, y, width, 1);
			rowHashes[y] = Arrays.hashCode(rowPixels);
		}
	}

	public boolean differsFrom(final Bitmap otherBitmap) {
		if (null == otherBitmap) {
			return true;
		}

		// A size change counts as different before any pixels are read.
		if (width != otherBitmap.getWidth() || height != otherBitmap.getHeight()) {
			return true;
		}

		int otherRowHash;
		int[] rowPixels = new int[width];

		for (int y = 0; y < height; y++) {
			otherBitmap.getPixels(rowPixels, 0, width, 0, y, width, 1);
			otherRowHash = Arrays.hashCode(rowPixels);

			if (otherRowHash != rowHashes[y]) {
				return true;
			}
		}

		// all rows are the same
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(rowHashes);
	}

}
