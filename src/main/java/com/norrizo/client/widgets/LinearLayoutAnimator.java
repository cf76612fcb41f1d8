/*
 * LinearLayout whose horizontal offset is set as a fraction of its own width through the xFraction
 * setter and getter pair.
 */
package com.norrizo.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class LinearLayoutAnimator extends LinearLayout {
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    private float xFraction = 0;

    public LinearLayoutAnimator(Context context) {
        super(context);
    }

    public LinearLayoutAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutAnimator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        // Before layout the width is 0. A one-shot pre-draw listener therefore removes itself and
        // reapplies the latest fraction once the size is known.
        if (getWidth() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXFraction(LinearLayoutAnimator.this.xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, width 400 and fraction -0.5 give a translation of -200 pixels.
            float translationX = getWidth() * xFraction;
            setTranslationX(translationX);
        }
    }

    public float getXFraction() {
        return this.xFraction;
    }
}
