/*
 * Shows the central units found by the shared Wi-Fi scanner, lets the user rescan, and routes the
 * chosen unit into the splash activity's flows. onCreateView animates the logo from the activity's
 * stored logoTopY, binds the list to the scanner singleton's adapter, and wires rescan so that a
 * finished scan reaches updateWithFound. updateWithFound either shows a found message or swaps in
 * CUNotFoundFragment. A list tap works on a background thread: an unknown unit is stored and sent
 * to the not-registered flow, while a known one is swapped for its stored record and checked for
 * registration first.
 */
package com.norrizo.client.splash;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.CuData;

public class SelectCUFragment extends BaseSlideAnimatedFragment
{
	ProgressBar progressBar;
	ListView cuListView;
	Button rescanButton;
	TextView cuNotFoundText;
	TextView searchCUText;

	/**
	 * Set in onCreateView, so setContentVisible must not be called before the view is created.
	 */
	View rootView;

	public void setContentVisible(final boolean visible)
	{
		// Posting to the view's queue runs the change on the UI thread, so callers on other
		// threads can use this method.
		rootView.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (visible == true)
				{
					rootView.setVisibility(View.VISIBLE);
					ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0, 1);
					alphaAnimation.setDuration(1500);
					alphaAnimation.start();
				}
				else
				{
					// Fading out only drives alpha to 0; visibility is left as it was.
					ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootView, View.ALPHA, (float) 1, (float) 0);
					alphaAnimator.setDuration(1500);
					alphaAnimator.start();
				}
			}
		});
	}

	public void updateWithFound(final int numFound)
	{
		final SplashWelcomeActivity splashWelcomeActivity = (SplashWelcomeActivity) getActivity();

		cuNotFoundText.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Both the reported count and the adapter must be non-empty; for example, numFound
				// 2 with an empty adapter still leads to the not-found screen.
				if (numFound > 0 && FullCUScanInWifi.getInstance().getCuListAdapter().getCount() > 0)
				{
					cuNotFoundText.setVisibility(View.GONE);
					progressBar.setVisibility(View.INVISIBLE);
					searchCUText.setVisibility(View.VISIBLE);
					searchCUText.setText(getActivity().getString(R.string.few_cu_found_message));
				}
				else
				{
					// Replaces whatever occupies R.id.container with the not-found screen,
					// cross-fading with the fade animators.
					getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out).replace(R.id.container, new CUNotFoundFragment()).commit();
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_select_cu, container, false);

		LinearLayout nameContainer = (LinearLayout) rootView.findViewById(R.id.nameContainer);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.logoImageView);
		View spaceView = rootView.findViewById(R.id.spaceVerticalView);
		LinearLayout rescanContainer = (LinearLayout) rootView.findViewById(R.id.rescanContainer);
		cuListView = (ListView) rootView.findViewById(R.id.cuListView);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		searchCUText = (TextView) rootView.findViewById(R.id.searchCUText);
		cuNotFoundText = (TextView) rootView.findViewById(R.id.noCentralUnitsFound);
		rescanButton = (Button) rootView.findViewById(R.id.rescan);

		// Captured for the item-click thread; the cast requires the host activity to be a
		// SplashWelcomeActivity.
		final SplashWelcomeActivity splashWelcomeActivity = (SplashWelcomeActivity) getActivity();

		View views[] = new View[] { nameContainer, cuListView, rescanContainer };

		// logoTopY was recorded by SplashFragment's layout listener, so the logo starts from where
		// the splash screen drew it.
		AnimatorHelper.animateLogo(imageView, spaceView, views, splashWelcomeActivity.logoTopY);
		rescanButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cuNotFoundText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				searchCUText.setVisibility(View.VISIBLE);
				searchCUText.setText(getActivity().getString(R.string.searching_for_cu));
				// The listener on the singleton is replaced on every press; onSearchFinished
				// passes the count to updateWithFound, which posts its work to the UI thread.
				FullCUScanInWifi.getInstance().setFullCUScanInWifiListener(new FullCUScanInWifiListener()
				{
					@Override
					public void onSearchFinished(int numFound)
					{
						updateWithFound(numFound);
					}
				}).scan();
			}
		});

		// This adapter was created in SplashFragment through createNewCUListAdapter and is the one
		// the scanner fills.
		cuListView.setAdapter(FullCUScanInWifi.getInstance().getCuListAdapter());

		cuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// A detached fragment has no activity, so the tap is ignored then.
				if (getActivity() != null)
				{
					showProgress();

					// Lookup, storage checks and the registration request run off the UI thread;
					// position is final so the thread can read it.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							CuData data = FullCUScanInWifi.getInstance().getCuData(position);
							Globals.currentCentralUnit = new CentralUnitLocal(data);

							// Returns -1 for a unit not yet known, otherwise an index usable with
							// getKnownPlace.
							int knownCuIndex = NorriZoApp.app.isCUKnown(Globals.currentCentralUnit);

							// Fresh CU - not in known list
							if (knownCuIndex == -1)
							{
								NorriZoApp.app.addAsKnown(Globals.currentCentralUnit);
								splashWelcomeActivity.flowNotRegisteredCU();
							}
							// We know this CU - probably registered
							else
							{
								// Use the stored known place instead of the freshly scanned one
								Globals.currentCentralUnit = NorriZoApp.app.getKnownPlace(knownCuIndex);

								// Stored user info is loaded only when the secured-storage test
								// passes.
								if (Globals.currentCentralUnit.testSecuredStorage(getActivity()) == true)
								{
									Globals.currentCentralUnit.loadUserInfo(getActivity());
								}

								CuInterface.checkDeviceRegistration(new CuResponseHandler()
								{
									@Override
									public void onReceive(Object response, boolean success)
									{
										// A successful response leads to the not-registered flow;
										// any failure leads to the default registered flow.
										if (success == true)
										{
											splashWelcomeActivity.flowNotRegisteredCU();
										}
										else
										{
											splashWelcomeActivity.flowRegisteredCUDefault();
										}
									}
								});
							}
						}

					}).start();

				}
			}
		});

		return rootView;
	}

}
