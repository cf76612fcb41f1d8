package com.lanviza.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;

/**
 * Draws the current frame of a texture view, whose content a software canvas does not get.
 */
public class TextureOverlayView extends View {

	private TextureView textureView;

	public TextureOverlayView(Context context) {
		super(context);
	}

	public void setTextureView(TextureView textureView) {
		this.textureView = textureView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// null while the texture has no frame yet
		Bitmap frame = textureView.getBitmap();
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}
}
