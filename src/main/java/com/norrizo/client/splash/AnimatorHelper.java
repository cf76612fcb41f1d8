/*
 * Plays a logo entrance. The logo is jumped by an offset and then slid back to its laid-out
 * position, and after that the given views fade in. The work waits for a global layout pass, so
 * view heights are known when the offset is computed.
 */
package com.norrizo.client.splash;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class AnimatorHelper {

	public static void animateLogo(final ImageView logoImageView, final View spaceVerticalView, final View[] fadeViews,
			final int y) {

		// The views are hidden first so they stay out of sight until the slide ends. Null entries
		// are skipped here and in the fade-in.
		for (View v : fadeViews) {
			if (v != null) {
				v.setVisibility(View.INVISIBLE);
			}
		}

		ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// only once
				logoImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// For example, y = 400 with a spacer 150 px high gives moveBy = 250. The logo
				// starts 250 px lower and, after a 1 s delay, slides back to 0 over 1.5 s.
				int moveBy = y - spaceVerticalView.getHeight();
				ObjectAnimator logoY1 = ObjectAnimator.ofFloat(logoImageView, "translationY", 0 + moveBy);
				logoY1.setDuration(0);
				logoY1.setupStartValues();
				logoY1.start();

				ObjectAnimator logoY = ObjectAnimator.ofFloat(logoImageView, "translationY", 0);
				logoY.setStartDelay(1000);
				logoY.setDuration(1500);
				logoY.setupStartValues();
				logoY.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// Each view fades from transparent to opaque over 0.5 s, and all the fades
						// start together.
						for (View v : fadeViews) {
							if (v != null) {
								v.setVisibility(View.VISIBLE);
								ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f);
								fadeIn.setDuration(500);
								fadeIn.start();
							}
						}
					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}
				});
				logoY.start();
			}
		};

		logoImageView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
}
