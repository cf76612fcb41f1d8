package com.lanviza.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.util.BitmapUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class GlSurfaceOverlay extends GLSurfaceView {

	private GLSurfaceView target;
	private final Object frameLock = new Object();
	private boolean frameReady;

	public GlSurfaceOverlay(Context context) {
		super(context);
	}

	public GlSurfaceOverlay(Context context, GLSurfaceView target) {
		super(context);
		this.target = target;
	}

	public void setTarget(GLSurfaceView target) {
		this.target = target;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (target.getWidth() <= 0 || target.getHeight() <= 0) {
			return;
		}

		synchronized (frameLock) {
			frameReady = false;
		}

		copyGlFrame(target, new Callback() {
			@Override
			public void onBitmap(Bitmap bitmap) {
				canvas.drawBitmap(bitmap, new Matrix(), new Paint());
				synchronized(frameLock) {
					frameReady = true;
					frameLock.notify();
				}
			}

			@Override
			public void onError(String errorMessage) {
				Log.d(Constants.TAG, errorMessage);
				synchronized(frameLock) {
					frameReady = true;
					frameLock.notify();
				}
			}
		});

		// Block until the GL thread has delivered the frame
		synchronized (frameLock) {
			try {
				while (!frameReady) {
					frameLock.wait();
				}
			} catch (InterruptedException ignored) {
			}
		}
	}

	private void copyGlFrame(final GLSurfaceView glView, final Callback callback) {
		try {
			Runnable glQueuedTask = new Runnable() {
				public void run() {
					final EGL10 egl = (EGL10) EGLContext.getEGL();
					final GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
					Bitmap bitmap = BitmapUtils.captureGlBitmap(0, 0, glView.getWidth(), glView.getHeight(), gl);
					if (bitmap == null) {
						callback.onError("createBitmapFromGLSurface returned null");
					} else {
						callback.onBitmap(bitmap);
					}
				}
			};

			glView.queueEvent(glQueuedTask);
		} catch (Exception e) {
			callback.onError("drawGLSurfaceViewOnTheCanvas Exception, " + e.getMessage());
		} catch (OutOfMemoryError e) {
			callback.onError("drawGLSurfaceViewOnTheCanvas OutOfMemoryError, " + e.getMessage());
		}
	}

	public interface Callback {
		void onBitmap(Bitmap bitmap);
		void onError(String message);
	}
}
