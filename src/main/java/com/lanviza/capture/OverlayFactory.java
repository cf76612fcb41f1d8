package com.lanviza.capture;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanviza.Constants;
import com.lanviza.util.BitmapUtils;
import com.lanviza.util.ViewNode;

import java.util.List;
import java.util.Set;

/**
 * Makes the holders that mirror a surface's drawing, and takes the captures of a ViewTreeCapture.
 */
public abstract class OverlayFactory {

	public MaskDrawable create(SurfaceHolder holder) {
		return new MaskDrawable(holder);
	}

	/**
	 * Takes a capture of the view tree; all arguments are null when there is none.
	 *
	 * @param layoutTree the views' layout, if collected
	 * @param texts the texts on screen, if collected
	 * @param regions the views reported apart
	 */
	public abstract void deliver(Bitmap bitmap, ViewNode layoutTree, Set texts, List<ViewRegion> regions);

	/** Takes the pixels read from a GL view, as a capture. */
	public void deliver(CapturedFrame frame, long latencyMs) {
		Log.v(Constants.TAG, "GL frame read in " + latencyMs + " ms");
		int[] pixels = BitmapUtils.flipVertically(frame.pixels, frame.width, frame.height);
		deliver(Bitmap.createBitmap(pixels, frame.width, frame.height, Bitmap.Config.ARGB_8888), null, null, null);
	}
}
