/*
 * RadioButton drawn entirely by hand as one segment of a segmented control. Checked segments get a
 * solid blue fill with white text, unchecked ones a white fill with light gray text, and both get
 * a thin black border. The text is centered horizontally at mX, which onSizeChanged keeps at half
 * the width.
 */
package com.norrizo.client.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.norrizo.client.R;

public class SegmentedControlWidget extends RadioButton {
    private float mX;

    public SegmentedControlWidget(Context context) {
        super(context);
    }

    public SegmentedControlWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedControlWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onDraw(Canvas canvas) {
        String text = (String) getText().toString();
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);

        // Measured before the text size is set, so this is the width of "x" at Paint's default
        // size. It serves below as a vertical offset.
        float TEXT_WIDTH = textPaint.measureText("x");
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        GradientDrawable gd;
        if (isChecked()) {
            // Two equal colors make the gradient a solid fill.
            gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    getContext().getResources().getColor(R.color.blue_01),
                    getContext().getResources().getColor(R.color.blue_01),
            });
            gd.setBounds(0, 0, getWidth(), getHeight());
            gd.draw(canvas);
            textPaint.setColor(Color.WHITE);
        } else {
            gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    getContext().getResources().getColor(R.color.white),
                    getContext().getResources().getColor(R.color.white),
            });
            gd.setBounds(0, 0, getWidth(), getHeight());
            gd.draw(canvas);
            textPaint.setColor(Color.LTGRAY);
        }
        // getHeight() / 2 is integer division. For example, a 45-pixel height gives 22, to which
        // that width and 5 pixels are added for the baseline.
        float textHeight = getHeight() / 2 + TEXT_WIDTH + 5;
        canvas.drawText(text, mX, textHeight, textPaint);
        Paint paint = new Paint();

        paint.setColor(Color.BLACK);
        // Stroke width stays at the Paint default of 0, which draws a one-pixel hairline border.
        paint.setStyle(Paint.Style.STROKE);
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawRect(rect, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the text center in step with the current width for onDraw.
        mX = w * 0.5f;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        this.refreshDrawableState();
    }
}
