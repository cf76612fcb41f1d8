/*
 * Screen shown when no central unit is found, offering a rescan, the known places when any exist,
 * and a demo mode. It consumes a one-time "AFTER_RESET" flag to show a reset hint, picks a Wi-Fi
 * hint from the connection state and shows the current Wi-Fi name. Rescan goes to the hosting
 * SplashWelcomeActivity, so this fragment must be attached to that activity. Demo mode runs on a
 * worker thread: it switches the connection manager to demo mode, fills the global unit, data and
 * user with fixed demo values, and opens MainActivity when CuInterface.getAll answers.
 */
package com.norrizo.client.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.menu.places.PlacesFragment;
import com.norrizo.client.network.NetworkHelper;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.CuData;
import com.norrizo.data.users.Device;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;

public class CUNotFoundFragment extends BaseSlideAnimatedFragment {

	View rootView;
	ProgressBar progressBar;
	TextView wifiNameTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cu_not_found, container, false);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		wifiNameTextView = (TextView) rootView.findViewById(R.id.wifiNameTextView);

		TextView resetHintMessageTextView = (TextView) rootView.findViewById(R.id.resetHintMessageTextView);

		SharedPreferences prefs = getActivity().getSharedPreferences("com.norrizo.client.TMP", Context.MODE_PRIVATE);
		// The flag is removed as soon as it is read, so the reset hint shows only on the first
		// visit after the flag is set. commit writes synchronously, so a quick re-creation does
		// not see the flag again.
		if (prefs.getBoolean("AFTER_RESET", false)) {
			resetHintMessageTextView.setVisibility(View.VISIBLE);
			prefs.edit().remove("AFTER_RESET").commit();
		} else {
			resetHintMessageTextView.setVisibility(View.GONE);
		}

		TextView hintMessageTextView = (TextView) rootView.findViewById(R.id.wifiHintMessageTextView);

		wifiNameTextView.setText(NetworkHelper.getWifiName(getActivity()));
		final Button scanButton = (Button) rootView.findViewById(R.id.scanButton);
		Button placesButton = (Button) rootView.findViewById(R.id.placesButton);
		Button demoModeButton = (Button) rootView.findViewById(R.id.demoModeButton);

		getActivity().getSharedPreferences("com.norrizo.client.TERMS", Context.MODE_PRIVATE);
		// Wi-Fi that is on but not connected gets the mobile-data message; every other case,
		// including Wi-Fi being off, gets the check-Wi-Fi message.
		if (NetworkHelper.isWiFiEnabled(getActivity()) && !NetworkHelper.isWiFiConnected(getActivity())) {
			hintMessageTextView.setText(getString(R.string.msg_disable_mobile_data));
		} else {
			hintMessageTextView.setText(getString(R.string.msg_check_wifi));
		}

		// With known units, the places button is shown and the scan button gets a 5 px right
		// margin beside it; without them, the margin is set to zero so the scan button stands
		// alone.
		if (NorriZoApp.app.isHaveKnownCU()) {
			placesButton.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams buttonLayout = ((LinearLayout.LayoutParams) scanButton.getLayoutParams());
			buttonLayout.setMargins(0, 0, 5, 0);
			// One PlacesFragment is made per view and reused on every tap; its back target returns
			// to this screen.
			final PlacesFragment pf = new PlacesFragment();
			pf.setBackFragmentClass(CUNotFoundFragment.class);
			placesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out).
							replace(R.id.container, pf).commit();
				}
			});
		} else {
			placesButton.setVisibility(View.GONE);
			LinearLayout.LayoutParams buttonLayout = ((LinearLayout.LayoutParams) scanButton.getLayoutParams());
			buttonLayout.setMargins(0, 0, 0, 0);
			scanButton.setLayoutParams(buttonLayout);
		}

		// The cast throws if the fragment is hosted by any other activity; both the rescan and the
		// logo position depend on it.
		final SplashWelcomeActivity splashWelcomeActivity = (SplashWelcomeActivity) getActivity();

		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The progress bar is shown before the search starts; nothing in this fragment
				// hides it again.
				progressBar.setVisibility(View.VISIBLE);

				splashWelcomeActivity.lookForCentralUnits();
			}
		});

		demoModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress();

				new Thread(new Runnable() {

					@Override
					public void run() {

						Globals.connectionManager.switchToDemoMode();

						// The answer may come after the fragment has detached, so getActivity is
						// checked; if it is attached, MainActivity is started and the splash
						// activity finished.
						CuInterface.getAll((response, error) -> {
							Activity a = getActivity();
							if (a != null) {
								Intent intent = new Intent(a, MainActivity.class);
								NorriZoApp.app.startActivityIntent(a, intent);
								a.finish();
							}
						});

						// Fixed demo values: a loopback CUIP, a null ip and port -1, a demo user
						// with the Administrator role, and three sample devices.
						Globals.currentCentralUnit = new CentralUnitLocal();
						Globals.currentCentralUnit.CUIP = "127.0.0.1";
						Globals.currentCentralUnit.name = "Demo Home";
						Globals.currentCentralUnit.CUVersion = "v1.0";
						Globals.currentCentralUnit.ip = null;
						Globals.currentCentralUnit.port = -1;
						Globals.currentCentralUnit.mac = "Demo.mac.address";
						Globals.cuData = new CuData(Globals.currentCentralUnit);
						Globals.currentUser = new NorriZoUser();
						Globals.currentUser.email = "admin@demo-home.example";
						Globals.currentUser.role = Role.Administrator;
						Globals.currentUser.name = "Administrator";
						Globals.currentUser.devices = new Device[] { new Device(1, "Android", "admin@demo-home.example"),
								new Device(2, "iPhone", "admin@demo-home.example"), new Device(3, "iPad", "admin@demo-home.example") };

					}
				}).start();
			}
		});

		LinearLayout nameContainer = (LinearLayout) rootView.findViewById(R.id.nameContainer);
		ImageView logoImageView = (ImageView) rootView.findViewById(R.id.logoImageView);
		View spaceVerticalView = rootView.findViewById(R.id.spaceVerticalView);
		LinearLayout rescanContainer = (LinearLayout) rootView.findViewById(R.id.rescanContainer);
		// isAnimated comes from the base class; the logo is moved relative to the activity's
		// logoTopY, and the name and rescan groups fade in after it.
		if (isAnimated) {
			AnimatorHelper.animateLogo(logoImageView, spaceVerticalView, new View[] { nameContainer, rescanContainer },
					splashWelcomeActivity.logoTopY);
		}

		return rootView;
	}
}
