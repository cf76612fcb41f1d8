package com.lanviza.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Wrapper for Android's SurfaceHolder that lets clients draw into an offscreen bitmap
 * which is copied onto the real canvas when posted.
 */
public class MaskDrawable implements SurfaceHolder {

	private static int instanceCount = 0;

	private SurfaceHolder surfaceHolder;

	private Canvas bitmapCanvas = null;

	private Canvas lockedCanvas = null;

	private Bitmap mirrorBitmap = null;

	public MaskDrawable(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	@Override
	public void addCallback(Callback callback) {
		surfaceHolder.addCallback(callback);
	}

	@Override
	public void removeCallback(Callback callback) {
		surfaceHolder.removeCallback(callback);
	}

	@Override
	public boolean isCreating() {
		return surfaceHolder.isCreating();
	}

	@Override
	public void setType(int type) {
		surfaceHolder.setType(type);
	}

	@Override
	public void setFixedSize(int width, int height) {
		surfaceHolder.setFixedSize(width, height);
	}

	@Override
	public void setSizeFromLayout() {
		surfaceHolder.setSizeFromLayout();
	}

	@Override
	public void setFormat(int format) {
		surfaceHolder.setFormat(format);
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
		surfaceHolder.setKeepScreenOn(screenOn);
	}

	@Override
	public Canvas lockCanvas() {
		lockedCanvas = surfaceHolder.lockCanvas();
		if (null == lockedCanvas) {
			return null;
		}
		try {
			mirrorBitmap = Bitmap.createBitmap(lockedCanvas.getWidth(), lockedCanvas.getHeight(), Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(mirrorBitmap);
			return bitmapCanvas;
		} catch (Exception e) {
			return lockedCanvas;
		} catch (OutOfMemoryError e) {
			return lockedCanvas;
		}
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		lockedCanvas = surfaceHolder.lockCanvas(dirty);
		try {
			mirrorBitmap = Bitmap.createBitmap(lockedCanvas.getWidth(), lockedCanvas.getHeight(), Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(mirrorBitmap);
			return bitmapCanvas;
		} catch (Exception e) {
			return lockedCanvas;
		} catch (OutOfMemoryError e) {
			return lockedCanvas;
		}
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		// Draw the 'virtual' canvas on our locked canvas
		if (canvas == bitmapCanvas) {
			lockedCanvas.drawBitmap(mirrorBitmap, new Matrix(), new Paint());
			surfaceHolder.unlockCanvasAndPost(lockedCanvas);
		} else {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public Rect getSurfaceFrame() {
		return surfaceHolder.getSurfaceFrame();
	}

	@Override
	public Surface getSurface() {
		return surfaceHolder.getSurface();
	}

	public void drawMirroredBitmap(Canvas canvas) {
		if (null == mirrorBitmap) {
			return;
		}

		canvas.drawBitmap(mirrorBitmap, new Matrix(), new Paint());
	}
}
