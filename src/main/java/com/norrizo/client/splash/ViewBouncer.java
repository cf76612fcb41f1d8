/*
 * Plays a short horizontal bounce on one view: its x moves from 25 pixels right of its laid-out
 * left edge back to that edge over 800 ms with a BounceInterpolator.
 */
package com.norrizo.client.splash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class ViewBouncer {
    private View mView;

    public ViewBouncer(View v) {
        mView = v;
    }

    public void bounce() {
        AnimatorSet animatorSet = new AnimatorSet();
        // getLeft is 0 before layout, so calling this earlier bounces around x 0.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(mView, "x", mView.getLeft() + 25, mView.getLeft());

        transAnim.setInterpolator(new BounceInterpolator());

        transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });

        animatorSet.play(transAnim);
        animatorSet.setDuration(800);
        animatorSet.start();
    }

}
