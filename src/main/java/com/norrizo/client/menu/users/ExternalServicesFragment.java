/*
 * Lets the user turn external services for userForActions on or off, with the on state meaning
 * that the user has a NorriZo account. Disabling removes the account locally and sends the updated
 * user to UserService at once; enabling opens UserLoginActivity and sends the update only when it
 * returns RESULT_OK. updateView reads the state into the enabled flag, the status text and the
 * button label, and the click handler branches on that flag, so updateView has to run before a
 * click is handled.
 */
package com.norrizo.client.menu.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.users.UserLoginActivity;
import com.norrizo.client.users.UserService;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;

public class ExternalServicesFragment extends BaseSlideAnimatedFragment {
	private static final String TAG="ExternalServices";
	private View rootView;
	private Button externalServicesButton;
	/**
	 * Request code for the login activity, checked again in onActivityResult.
	 */
	static final int RESULT_CODE=1;
	private boolean enabled;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.external_services_fragment, container, false);

		updateView();
		setupInteractiveEvents();
		return rootView;
	}

	private void updateView() {
		externalServicesButton = (Button) rootView.findViewById(R.id.externalServicesButton);
		TextView statusTextView = (TextView) rootView.findViewById(R.id.status); 
		enabled=NorriZoApp.app.userForActions.getNorriZoAccount()!=null;
		if(!enabled) {
			// The text is parsed as HTML so that the state word is shown in red or green.
			statusTextView.setText(Html.fromHtml(getString(R.string.account_status)+": <font color='red'>"+getString(R.string.word_disabled)+"</font>"), TextView.BufferType.SPANNABLE);
			externalServicesButton.setText(R.string.enable_external_services);
		}
		else
		{
			statusTextView.setText(Html.fromHtml(getString(R.string.account_status)+": <font color='green'>"+getString(R.string.word_enabled)+"</font>"), TextView.BufferType.SPANNABLE);
			externalServicesButton.setText(R.string.disable_external_services);
		}
	}

	private void setupInteractiveEvents() {
		externalServicesButton = (Button) rootView.findViewById(R.id.externalServicesButton);
		
		externalServicesButton.setOnClickListener(v -> {
			if(enabled)
			{
				// The account is removed before the update is sent, so the request carries the
				// user without it.
				NorriZoApp.app.userForActions.removeNorrizoAccount();
				ExternalServicesFragment.this.showProgress();
				UserService.instance().updateUser(NorriZoApp.app.userForActions, (response, errorFlag) -> {
					ExternalServicesFragment.this.hideProgress();
					Activity activity = getActivity();
					if (activity == null)
						return;
					// The service callback may run off the UI thread, so the toast is posted back
					// to it; a detached fragment shows nothing.
					activity.runOnUiThread(() -> {
					if (!errorFlag) {
						Toast.makeText(activity, "Successfully Disabled Account ", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, "Account Disable Failed!", Toast.LENGTH_LONG).show();
					}
					});
				});
			}
			else
			{
				NorriZoApp.app.prepareSwitchForAction(false);
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				startActivityForResult(intent, RESULT_CODE);
			}
			// Runs right after the click: on the disable path the account is already gone, so the
			// view shows disabled at once, but on the enable path login has not finished yet, so
			// the view does not change.
			updateView();
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful login sends the update; a cancelled login leaves the state unchanged.
		if (requestCode == RESULT_CODE && resultCode == Activity.RESULT_OK) {
			showProgress();
			UserService.instance().updateUser(NorriZoApp.app.userForActions, (response, errorFlag) -> {
				hideProgress();
				Activity activity = getActivity();
				if (activity == null)
					return;
				activity.runOnUiThread(() -> {
					if (!errorFlag) {
						Toast.makeText(activity, "Successfully Enabled Account ", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, "Account Enabled Failed!", Toast.LENGTH_LONG).show();
					}
					// The view is refreshed after both success and failure, so it matches whatever
					// account state the user now has.
					updateView();
				});
			});
		}
	}
}
