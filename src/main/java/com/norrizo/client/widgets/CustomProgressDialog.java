/*
 * A non-cancelable, title-less, translucent dialog that shows an AnimationDrawable loading
 * indicator placed by a gravity. Both constructors build the same layout, and the Activity one
 * also keeps the activity for getActivity. The frame animation is started from a runnable posted
 * to the indicator view; animateStart sets the gravity and starts it again, while animateStop and
 * dismiss stop it.
 */
package com.norrizo.client.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.norrizo.client.R;

public class CustomProgressDialog extends Dialog {
    Activity activity;

    public CustomProgressDialog(Context context, int gravity) {
        super(context, android.R.style.Theme_Translucent);
        /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        // With cancel turned off, neither the back key nor a touch outside closes the dialog;
        // callers must dismiss it.
        this.setCancelable(false);
        LinearLayout overlayLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        overlayLayout.setGravity(gravity);
        // Starting is posted to the view so it runs on a later pass of the UI loop rather than
        // inside the constructor.
        findViewById(R.id.ProgressBarThumbnailLoading).post(new Runnable() {
            public void run() {
                ((AnimationDrawable) findViewById(R.id.ProgressBarThumbnailLoading).getBackground()).start();
            }
        });
    }

    public CustomProgressDialog(Activity activity, int gravity) {
        super(activity, android.R.style.Theme_Translucent);
        // Remains null when the Context constructor is used.
        this.activity = activity;
        /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        this.setCancelable(false);
        LinearLayout overlayLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        overlayLayout.setGravity(gravity);
        findViewById(R.id.ProgressBarThumbnailLoading).post(new Runnable() {
            public void run() {
                ((AnimationDrawable) findViewById(R.id.ProgressBarThumbnailLoading).getBackground()).start();
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Moves the indicator to a new gravity and starts the frame animation again, posted to the
     * view as in the constructors.
     */
    public void animateStart(int gravity) {

        LinearLayout overlayLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        overlayLayout.setGravity(gravity);
        findViewById(R.id.ProgressBarThumbnailLoading).post(new Runnable() {
            public void run() {
                ((AnimationDrawable) findViewById(R.id.ProgressBarThumbnailLoading).getBackground()).start();
            }
        });
    }

    public void animateStop() {
        ((AnimationDrawable) findViewById(R.id.ProgressBarThumbnailLoading).getBackground()).stop();
    }

    @Override
    public void dismiss() {
        ((AnimationDrawable) findViewById(R.id.ProgressBarThumbnailLoading).getBackground()).stop();
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long back press is consumed here; a short one goes to the default handling, which does
        // not close a dialog that is not cancelable.
        if (event.isLongPress() && (keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
