/*
 * Animates two adjacent list rows trading places. The lower row slides up by the upper row's
 * height while the upper row slides down by the lower row's height, both moving linearly over 300
 * ms. The listener is attached only to the lower animation, so it reports when the swap ends.
 */
package com.norrizo.client;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class SwapListItemsAnimation {

    View mUpperItem;
    View mLowerItem;
    Animation lowerAnimation;
    Animation upperAnimation;
    Animation.AnimationListener mAnimationListener;

    public SwapListItemsAnimation(View upperItem, View lowerItem) {
        mUpperItem = upperItem;
        mLowerItem = lowerItem;

        // A null view gives a distance of 0; a 120-pixel upper row moves the lower row by -120.
        int upperItemHeight = mUpperItem != null ? mUpperItem.getHeight() * -1 : 0;
        int lowerItemHeight = mLowerItem != null ? mLowerItem.getHeight() : 0;

        lowerAnimation = new TranslateAnimation(0, 0, 0, upperItemHeight);
        lowerAnimation.setDuration(300);
        lowerAnimation.setInterpolator(new LinearInterpolator());

        upperAnimation = new TranslateAnimation(0, 0, 0, lowerItemHeight);
        upperAnimation.setDuration(300);
        upperAnimation.setInterpolator(new LinearInterpolator());
    }

    public SwapListItemsAnimation setAnimationListener(Animation.AnimationListener animationListener) {
        lowerAnimation.setAnimationListener(animationListener);
        mAnimationListener = animationListener;
        return this;
    }

    public SwapListItemsAnimation animate() {
        if (mUpperItem == null || mLowerItem == null) {
            // If either view is missing, nothing animates and the listener is called at once, so
            // setAnimationListener must have been called before.
            mAnimationListener.onAnimationEnd(lowerAnimation);
        } else {
            mUpperItem.startAnimation(upperAnimation);
            mLowerItem.startAnimation(lowerAnimation);
        }

        return this;
    }

}
