/*
 * TextView that replaces any requested typeface with a Roboto font loaded from the app's assets,
 * chosen by the style argument.
 */
package com.norrizo.client.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrizo.client.NorriZoApp;

public class RobotoTextView extends TextView {
    Context context;
    public RobotoTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public RobotoTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public RobotoTextView(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Style values follow the Typeface constants: 0 normal gives Light, 1 bold gives Bold, 2
        // italic gives LightItalic, and 3 bold italic gives BoldItalic. Any other value leaves the
        // current typeface unchanged. In the layout editor the passed typeface is used and app
        // assets are not touched.
        if (!isInEditMode()) {
            if (style == 0) {
                super.setTypeface(Typeface.createFromAsset(NorriZoApp.app.getAssets(), "fonts/Roboto-Light.ttf"));
            } else if (style == 2) {
                super.setTypeface(Typeface.createFromAsset(NorriZoApp.app.getAssets(), "fonts/Roboto-LightItalic.ttf"));
            } else if (style == 1) {
                super.setTypeface(Typeface.createFromAsset(NorriZoApp.app.getAssets(), "fonts/Roboto-Bold.ttf"));
            } else if (style == 3) {
                super.setTypeface(Typeface.createFromAsset(NorriZoApp.app.getAssets(), "fonts/Roboto-BoldItalic.ttf"));
            }

        } else {
            super.setTypeface(tf);
        }
    }
}
