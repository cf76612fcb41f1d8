/*
 * Lays out child views left to right in rows, wrapping to a new row when the next child would pass
 * the available width. onMeasure measures each visible child, keeps the tallest child height in
 * mHeight and sizes the layout. onLayout then walks the same wrapping over the measured sizes and
 * steps each new row down by mHeight, so it depends on a prior measure pass. GONE children take no
 * space.
 */
package com.norrizo.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norrizo.data.NorriZoZone;

public class FlowLayout extends ViewGroup {

    private static int PAD_H;
    private static int PAD_V;
    /**
     * Row step shared by both passes: the largest child height plus PAD_V seen so far over all
     * children, never reset per row.
     */
    private int mHeight;
    private NorriZoZone zone;
    private Context context;

    public FlowLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FlowLayout(Context c, NorriZoZone zone) {
        super(c);
        this.zone = zone;
        context = c;
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int h = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int count = getChildCount();

        int lineHeight = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpec;
        // Children get the remaining height as an upper bound only when the parent limits height.
        // Otherwise they measure freely.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        mHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), childHeightMeasureSpec);
                int childw = child.getMeasuredWidth();

                mHeight = Math.max(mHeight, child.getMeasuredHeight() + PAD_V);

                // Wrap check. For example, with zero padding and gap and w = 300, three 120-wide
                // children land at x 0 and 120. The third fails because 240 + 120 > 300, so it
                // goes to x 0 on the next row.
                if (xpos + childw > w) {
                    xpos = getPaddingLeft();
                    ypos += mHeight;
                }

                xpos += childw + PAD_H;
            }
        }

        // UNSPECIFIED takes the content height, AT_MOST takes the smaller of content and limit,
        // and EXACTLY keeps the given size minus padding. Five pixels are then added in every
        // case.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = ypos + mHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (ypos + mHeight < h) {
                h = ypos + mHeight;
            }
        }
        h = h + 5;

        setMeasuredDimension(w, h);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Unlike onMeasure, the wrap width here includes padding.
        int w = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();

                if (xpos + childw > w) {
                    xpos = getPaddingLeft();
                    ypos += mHeight;
                }

                child.layout(xpos, ypos, xpos + childw, ypos + childh);

                xpos += childw + PAD_H;
            }
        }
    }

    public NorriZoZone getNorriZoZone() {
        return zone;
    }

    public void setNorriZoZone(NorriZoZone zone) {
        this.zone = zone;
    }
}
