/*
 * Static helpers that move bitmaps between GL frame buffers, pixel arrays, encoded bytes, files
 * and drawables. captureGlBitmap reads raw GL pixels and passes them through flipVertically, which
 * calls toRgbaOrder, before building a Bitmap. isBlack gates saveDebugScreenshot, which writes
 * through saveJpeg.
 */
package com.lanviza.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLException;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.lanviza.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BitmapUtils {
	public static final int DEFAULT_JPEG_QUALITY = 80;

	/**
	 * Returns null when glReadPixels throws GLException. GL rows run bottom-up, so they are
	 * flipped to get top-down bitmap order.
	 */
	public static Bitmap captureGlBitmap(final int screenX, final int screenY, final int screenWidth, final int screenHeight, final GL10 gl) {
		int bitmapBuffer[] = new int[screenWidth * screenHeight];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);

		int[] flipped;
		try {
			gl.glReadPixels(screenX, screenY, screenWidth, screenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
			flipped = flipVertically(bitmapBuffer, screenWidth, screenHeight);
		} catch (GLException e) {
			// nothing we can do really
			return null;
		}

		return Bitmap.createBitmap(flipped, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
	}

	public static boolean isBlack(final Bitmap bitmap) {
		// 1. Check pixel in the middle of the bitmap
		final int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// The mask drops the alpha byte, so a transparent pixel whose colour bytes are zero still
		// counts as black. A non-black centre pixel exits without scanning the rest.
		if ((pixel & 0x00ffffff) != 0) {
			return false;
		}

		// 2. Check all pixels
		int[] row = new int[bitmap.getWidth()];

		for (int y = 0; y < bitmap.getHeight(); y++) {
			bitmap.getPixels(row, 0, row.length, 0, y, bitmap.getWidth(), 1);

			for (int x = 0; x < bitmap.getWidth(); x++) {
				if ((row[x] & 0x00ffffff) != 0) {
					return false;
				}
			}
		}

		Log.d(Constants.TAG, "All pixels are black");
		return true;
	}

	public static int[] toRgbaOrder(final int[] buffer) {
		// GL_RGBA bytes R,G,B,A read as a little-endian int give 0xAABBGGRR. Swapping bytes 0 and
		// 2 gives the 0xAARRGGBB layout ARGB_8888 expects: bytes 11,22,33,FF read as 0xFF332211
		// and become 0xFF112233. On big-endian the buffer is left as is. The array is changed in
		// place and returned.
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
			for (int i = 0, length = buffer.length; i < length; i++) {
				int pixel = buffer[i];
				int blue = (pixel & 0xFF);
				int red = ((pixel >> 16) & 0xFF);
				pixel = ((pixel & 0xFF00FF00) | red | (blue << 16));
				buffer[i] = pixel;
			}
		}
		return buffer;
	}

	/**
	 * Swaps the red and blue channels where needed and flips the rows of the
	 * image upside down, in place.
	 */
	public static int[] flipVertically(final int[] array, final int width, final int height) {
		final int[] buffer = toRgbaOrder(array);
		final int[] oneLine = new int[width];

		for (int i = 0; i < width; i++) {
			oneLine[i] = 0xFFFF00FF;
		}

		// Swaps row pairs from the outside in. With height 5, rows 0 and 4 swap, then rows 1 and
		// 3, and row 2 stays.
		for (int i = 0; i < (height >> 1); i++) {
			System.arraycopy(buffer, i * width, oneLine, 0, width); // Copy "top line"
			System.arraycopy(buffer, (height - i - 1) * width, buffer, i * width, width); // "Bottom line" to "top line"
			System.arraycopy(oneLine, 0, buffer, (height - i - 1) * width, width); // Copy temporarily "top line" to "bottom line"
		}

		return buffer;
	}

	public static void saveJpeg(final Bitmap bitmap, final String filename) {
		saveJpeg(bitmap, filename, DEFAULT_JPEG_QUALITY);
	}

	/**
	 * Any exception, such as a missing parent directory, is swallowed, so callers get no sign of
	 * failure.
	 */
	public static void saveJpeg(final Bitmap bitmap, final String filename, final int quality) {
		try {
			FileOutputStream fos = new FileOutputStream(filename);

			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

			fos.close();
		} catch (Exception e) {
			// w/e
		}
	}

	public static byte[] toPngBytes(final Bitmap bitmap) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// PNG is lossless, so compress ignores the quality argument of 0.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, buffer);

			return buffer.toByteArray();
		} catch (Exception e1) {
			// Both failure paths return null, so callers must check for it.
			return null;
		} catch (OutOfMemoryError e2) {
			return null;
		}

	}

	public static byte[] toJpegBytes(final Bitmap bitmap, final int quality) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buffer);

			return buffer.toByteArray();
		} catch (Exception e1) {
			return null;
		} catch (OutOfMemoryError e2) {
			return null;
		}
	}

	public static Bitmap drawableToBitmap(final Drawable drawable) {
		// createBitmap throws when either size is not positive. That is the case for drawables
		// with no intrinsic size, which report -1.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap rotateBitmap(final Bitmap bitmap, final float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The result has the rotated bounding size, so a 100x50 bitmap turned 90 degrees comes
		// back 50x100. The last argument enables filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Drawable decodeBase64Drawable(final Resources resources, final String encodedImage) {
		// Flag 0 is Base64.DEFAULT. Malformed input makes decode throw IllegalArgumentException.
		byte[] bytes = Base64.decode(encodedImage, 0);
		return new BitmapDrawable(resources, new ByteArrayInputStream(bytes));
	}

	/**
	 * This should helpful during debugging the library
	 */
	public static void saveDebugScreenshot(final Bitmap bitmap) {
		if (null == bitmap || BitmapUtils.isBlack(bitmap)) {
			Log.d(Constants.TAG, "The bitmap is null or black");
			return;
		}

		// The images directory must already exist. FileOutputStream does not create it, and
		// saveJpeg swallows the error.
		File text = new File(Environment.getExternalStorageDirectory(), "/images/image-" + System.currentTimeMillis() + ".png");
		BitmapUtils.saveJpeg(bitmap, text.getAbsolutePath());

		// length() reports 0 when no file was written.
		Log.d(Constants.TAG, text.getAbsolutePath() + " size: " + text.length());
	}
}
