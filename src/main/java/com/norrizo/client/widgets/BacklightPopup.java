/*
 * Draws a full-screen overlay with a four-button picker placed above an anchor view and broadcasts
 * the index of the button pressed. show() creates the one static instance, adds it to the
 * activity's content view and colors the label for the current value; if an instance is already
 * open, show() closes it instead, so repeated calls toggle. On the first pre-draw, once sizes are
 * known, the popup is centered over the anchor, the selector jumps to the current choice without
 * animation, and the open animation plays. A button press slides the selector for 500 ms and, when
 * that ends, sends a local broadcast and hides the popup; a touch anywhere else on the overlay
 * also hides it.
 */
package com.norrizo.client.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;

import java.util.ArrayList;
import java.util.List;

public class BacklightPopup extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {
    public static final String NOTIFICATION_ID = "BacklightPopup";
    /**
     * The popup currently shown, or null when none is; show() and hidePopUp() are the only places
     * that set it.
     */
    static BacklightPopup instanse;
    /**
     * Indexed 0 to 3 in the same order as textViews; each index is also the button's tag and the
     * value broadcast when it is chosen.
     */
    final ImageButton[] buttons = new ImageButton[4];
    final TextView[] textViews = new TextView[4];
    View anchor;
    View contextLayout;
    View fullScreenLayout;
    View popUpView;
    View selectorView;
    boolean isDimensionsKnown;
    /**
     * Raw value passed to show(); Globals.backlightValueToIndex turns it into the 0 to 3 index
     * used for the arrays.
     */
    int backlight;
    /**
     * Index of the chosen button, first set from backlight when the popup is positioned, then from
     * the tag of a clicked button.
     */
    int selected;

    public BacklightPopup(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // With this as root, inflate attaches the layout to this view and returns this view, so
        // fullScreenLayout is the popup object itself.
        this.fullScreenLayout = BacklightPopup.inflate(context, R.layout.backlight_popup, this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        // Positioning needs measured sizes, so it waits for the first pre-draw pass instead of
        // running here.
        getViewTreeObserver().addOnPreDrawListener(this);

        this.popUpView = this.fullScreenLayout.findViewById(R.id.imageBackgroundView);
        this.selectorView = this.fullScreenLayout.findViewById(R.id.selectorView);

        this.textViews[0] = (TextView) this.fullScreenLayout.findViewById(R.id.highTitleTextView);
        this.textViews[1] = (TextView) this.fullScreenLayout.findViewById(R.id.mediumTitleTextView);
        this.textViews[2] = (TextView) this.fullScreenLayout.findViewById(R.id.lowTitleTextView);
        this.textViews[3] = (TextView) this.fullScreenLayout.findViewById(R.id.offTitleTextView);

        this.buttons[0] = (ImageButton) this.fullScreenLayout.findViewById(R.id.highButton);
        this.buttons[1] = (ImageButton) this.fullScreenLayout.findViewById(R.id.mediumButton);
        this.buttons[2] = (ImageButton) this.fullScreenLayout.findViewById(R.id.lowButton);
        this.buttons[3] = (ImageButton) this.fullScreenLayout.findViewById(R.id.offButton);

        for (int i = 0; i < this.buttons.length; i++) {
            // The tag carries the index that onClick reads back into selected.
            this.buttons[i].setTag(i);
            this.buttons[i].setOnClickListener(this);
        }
    }

    public static void show(int backlight, Activity activity, View anchorView) {
        // A second call while open closes the existing popup and returns without opening a new
        // one.
        if (BacklightPopup.instanse != null) {
            BacklightPopup.instanse.hidePopUp();
            return;
        }

        BacklightPopup.instanse = new BacklightPopup(activity);

        // android.R.id.content is the activity's content frame; adding the full-screen layout
        // there puts it above the activity's views.
        BacklightPopup.instanse.contextLayout = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        BacklightPopup.instanse.anchor = anchorView;
        ((ViewGroup) BacklightPopup.instanse.contextLayout).addView(BacklightPopup.instanse.fullScreenLayout);

        // All labels are reset to gray first, so only the label for the current value ends up
        // blue.
        for (int i = 0; i < BacklightPopup.instanse.textViews.length; i++) {
            BacklightPopup.instanse.textViews[i].setTextColor(Color.GRAY);
        }
        BacklightPopup.instanse.backlight = backlight;
        BacklightPopup.instanse.textViews[Globals.backlightValueToIndex(backlight)].setTextColor(BacklightPopup.instanse
                .getResources().getColor(R.color.blue_01));
        BacklightPopup.instanse.fullScreenLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View clickedView) {

        this.selected = (Integer) clickedView.getTag();
        // The popup's left edge is passed as an offset so the selector's translation is worked out
        // from the popup's position.
        this.animateSelector(this.selectorView, clickedView, this.popUpView.getLeft(), 500);

    }

    private void animateSelector(View selector, final View to, int left, final int duration) {
        Rect selectedRect = new Rect();
        to.getGlobalVisibleRect(selectedRect);

        // Translation is the button's global left minus the popup's left minus the selector's own
        // left: a button at 300, popup at 100 and selector at 20 give translationX 180.
        int selectedLeft = selectedRect.left - left - selector.getLeft();

        ObjectAnimator translateX = ObjectAnimator.ofFloat(selector, "translationX", selectedLeft);
        translateX.setDuration(duration);
        translateX.setupStartValues();
        translateX.start();
        translateX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // A zero duration only positions the selector; no selection is reported
                if (duration > 0) {
                    // sb-source names this popup as the sender and sb-param holds the chosen index
                    // 0 to 3; the popup closes only after the broadcast is sent.
                    Intent msgnotification = new Intent("norrizo-local-broadcast-messages");
                    msgnotification.putExtra("sb-source", NOTIFICATION_ID);
                    msgnotification.putExtra("sb-param", BacklightPopup.this.selected);

                    LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(
                            msgnotification);
                    animator.setupEndValues();
                    BacklightPopup.this.hidePopUp();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("***", "onAnimationStart->" + BacklightPopup.this.selected);
            }
        });
    }

    private void applyPopUpPosition() {
        Rect anchorRect = new Rect();
        this.anchor.getGlobalVisibleRect(anchorRect);

        // These values center the popup over the anchor and place it above it: anchor left 200,
        // width 80, top 900, height 80 with a 400 by 200 popup give left 0 plus an offset of 40,
        // spanning 40 to 440 around the anchor center 240, and top 900 - 200 - 80 - 15 = 605.
        int left = anchorRect.left - BacklightPopup.this.popUpView.getWidth() / 2;
        int top = anchorRect.top - BacklightPopup.this.popUpView.getHeight() - this.anchor.getHeight() - 15;
        int xOffset = this.anchor.getWidth() / 2;

        this.selected = Globals.backlightValueToIndex(this.backlight);
        // Duration 0 moves the selector to the current choice without the end handler broadcasting
        // or closing.
        this.animateSelector(this.selectorView, this.buttons[this.selected], this.popUpView.getLeft(), 0);

        // Bounds are set directly with layout(), which places the popup without changing layout
        // params.
        BacklightPopup.this.popUpView.layout(left + xOffset, top, left + BacklightPopup.this.popUpView.getWidth()
                + xOffset, top + BacklightPopup.this.popUpView.getHeight());

        this.openAnimation();
    }

    private void closeAnimation() {

        List<Animator> animatorList = new ArrayList<Animator>();

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.popUpView, "scaleX", new float[] { 1f, 0 });
        animatorList.add(scaleXAnimator);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.popUpView, "scaleY", new float[] { 1f, 0 });
        animatorList.add(scaleYAnimator);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.popUpView, "alpha", new float[] { 1f, 0 });
        animatorList.add(alphaAnimator);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();

    }

    private void openAnimation() {
        List<Animator> animatorList = new ArrayList<Animator>();

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.popUpView, "scaleX", new float[] { 0, 1f });
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.popUpView, "scaleY", new float[] { 0, 1f });
        animatorList.add(scaleYAnimator);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.popUpView, "alpha", new float[] { 0, 1f });
        animatorList.add(alphaAnimator);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();

    }

    @Override
    public boolean onPreDraw() {
        // The listener is removed so only the first pre-draw positions the popup; otherwise every
        // frame would lay it out again and restart the open animation.
        getViewTreeObserver().removeOnPreDrawListener(this);
        isDimensionsKnown = true;
        applyPopUpPosition();
        // Returning true lets the current frame draw.
        return true;
    }

    /**
     * These X and Y accessors act on the inner popup, not on the overlay, using the platform call
     * on API 11 and later and ViewHelper on older versions.
     */
    public void setX(float x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            popUpView.setX(x);
        else
            ViewHelper.setX(popUpView, x);
    }

    public float getX() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return popUpView.getX();
        else
            return ViewHelper.getX(popUpView);
    }

    public float getY() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return popUpView.getY();
        else
            return ViewHelper.getY(popUpView);
    }

    public void setY(float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            popUpView.setY(y);
        else
            ViewHelper.setY(popUpView, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches not taken by a button reach the overlay and close it; returning true consumes
        // them.
        this.hidePopUp();
        return true;
    }

    public void hidePopUp() {
        // The static instance is cleared even when no layout was attached, so the next show()
        // always builds a new popup.
        if (contextLayout != null && fullScreenLayout != null) {
            this.closeAnimation();
            ((ViewGroup) contextLayout).removeView(fullScreenLayout);
        }
        BacklightPopup.instanse = null;
    }

}
