/*
 * Runs the first splash screen: the logo and name block, a cancel button, and in debug builds a
 * view for technical messages that the activity then writes to. Cancelling stops the connection
 * process and swaps in CUNotFoundFragment. After the logo's first layout, a one-shot listener
 * stores its top position in the activity, creates the scanner's list adapter, and then either
 * starts looking for central units or shows the terms dialog, depending on the saved agreement
 * flag. setContentVisible fades only the name block.
 */
package com.norrizo.client.splash;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;

public class SplashFragment extends BaseSlideAnimatedFragment
{
	View rootView;

	public void setContentVisible(final boolean visible)
	{
		// The view is looked up on every call, so onCreateView must already have run.
		final LinearLayout nameContainer = (LinearLayout) rootView.findViewById(R.id.nameContainer);
		nameContainer.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (visible == true)
				{
					nameContainer.setVisibility(View.VISIBLE);
					ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(nameContainer, View.ALPHA, 0, 1);
					alphaAnimator.setDuration(1500);
					alphaAnimator.start();

				}
				else
				{
					ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(nameContainer, View.ALPHA, (float) 1, (float) 0);
					alphaAnimation.setDuration(1500);
					alphaAnimation.start();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_splash, container, false);

		Button cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The connection process is cancelled before the not-found screen replaces this
				// one.
				Globals.connectionManager.cancelConnectionProcess();
				((SplashWelcomeActivity) getActivity()).getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
						.replace(R.id.container, new CUNotFoundFragment()).commit();
			}
		});

		// Only in debug mode is the tech view shown and handed to the activity.
		if (Globals.DEBUG_TECH == true)
		{
			TextView techView = (TextView) rootView.findViewById(R.id.techMessages);
			techView.setVisibility(View.VISIBLE);
			((SplashWelcomeActivity) getActivity()).techView = techView;
		}

		final ImageView imageView = (ImageView) rootView.findViewById(R.id.logoImageView);

		ViewTreeObserver vto = imageView.getViewTreeObserver();
		// A global layout callback fires after the logo has a real on-screen position; reading it
		// earlier would give an empty rectangle.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removing the listener first makes the setup run once; later layout passes would
				// otherwise create new adapters and restart the search.
				imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				Rect rectf = new Rect();
				// Window coordinates; their top becomes logoTopY, which SelectCUFragment uses to
				// start its logo animation.
				imageView.getGlobalVisibleRect(rectf);

				SplashWelcomeActivity splashActivity = (SplashWelcomeActivity) getActivity();
				// The adapter has to exist before the search starts and before SelectCUFragment
				// binds its list to it.
				FullCUScanInWifi.getInstance().createNewCUListAdapter(splashActivity);
				splashActivity.logoTopY = rectf.top;
				SharedPreferences prefs = getActivity().getSharedPreferences("com.norrizo.client.TERMS", Context.MODE_PRIVATE);
				// A missing key reads as false, so the terms dialog appears until agreement has
				// been saved.
				boolean disclaimerRead = prefs.getBoolean("com.norrizo.client.AGREE", false);

				if (disclaimerRead == true)
				{
					splashActivity.lookForCentralUnits();
				}
				else
				{
					splashActivity.showTermsDialog();
				}
			}
		});

		return rootView;
	}
}
