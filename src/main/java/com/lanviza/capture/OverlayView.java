package com.lanviza.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class OverlayView extends View {

    private MaskDrawable overlay;

    public OverlayView(Context context) {
        super(context);
    }

    public void setOverlay(MaskDrawable overlay) {
        this.overlay = overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay != null) {
            overlay.drawMirroredBitmap(canvas);
        }
    }
}
