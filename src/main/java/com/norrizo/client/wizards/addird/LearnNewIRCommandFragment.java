/*
 * Wizard screen that makes the control unit learn one IR command for the device in
 * NorriZoApp.app.switchForAction. Attaching the fragment starts the learn request. A successful
 * reply carries the captured code, which is wrapped in an add action and handed to the naming
 * step; a failure or error closes the whole activity. Close, back and performBack each ask the
 * unit to cancel learning first, and they close the activity once the cancel reply arrives,
 * whatever its outcome.
 */
package com.norrizo.client.wizards.addird;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.ir.AddIRCommandParams;
import com.norrizo.client.cuInterface.protocol.ir.LearnIRCommandParams;
import com.norrizo.client.cuInterface.protocol.ir.LearnIRCommandResponse;
import com.norrizo.client.wizards.BaseWizardFragment;

public class LearnNewIRCommandFragment extends BaseWizardFragment {

	/**
	 * Holds the most recently created instance; getInstance returns it, or null before newInstance
	 * has been called.
	 */
	static LearnNewIRCommandFragment fragment;
	int tryCount = 0;

	public static LearnNewIRCommandFragment getInstance() {
		return fragment;
	}

	public static LearnNewIRCommandFragment newInstance() {
		fragment = new LearnNewIRCommandFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_new_ir_command_remote, container, false);
		super.init(true, false);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CuInterface.cancelIRCommand(new CuResponseHandler() {

					@Override
					public void onReceive(Object data, boolean isError) {
						learnNewCommandQuit();
					}
				});
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CuInterface.cancelIRCommand(new CuResponseHandler() {

					@Override
					public void onReceive(Object data, boolean isError) {
						learnNewCommandQuit();
					}
				});
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LearnIRCommandParams learnIRCommandParams = new LearnIRCommandParams();
		learnIRCommandParams.unitId = NorriZoApp.app.switchForAction.unitId;
		learnIRCommandParams.type = NorriZoApp.app.switchForAction.type;

		CuInterface.learnNewIRCommand(learnIRCommandParams, new CuResponseHandler() {

			@Override
			public void onReceive(Object data, boolean isError) {
				if (!isError) {
					LearnIRCommandResponse response = (LearnIRCommandResponse) data;
					// The reply may arrive after the fragment was removed. It is then dropped, so
					// no navigation or toast is attempted on a detached fragment.
					if (response == null || !isAdded()) {
						return;
					}

					if (response.status == CuStatusResponse.OperationStatus.OK) {
						AddIRCommandParams params = new AddIRCommandParams();
						params.irCommand.code = response.code;
						params.unitId = NorriZoApp.app.switchForAction.unitId;
						// The action carries only the learned code and the unit id; its finish
						// listener is not set here.
						NewIRCommandAddAction action = new NewIRCommandAddAction(params);
						forwardToFragment(new IRCommandNameFragment().setNewIRCommandAction(action));
					} else {
						Toast.makeText(getActivity(), getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
						learnNewCommandQuit();
					}
				} else {
					learnNewCommandQuit();
				}
			}
		});
	}

	/**
	 * Does nothing when the fragment is no longer attached to an activity. Otherwise finish and
	 * the fade transition are posted to the UI thread, since this is called from control-unit
	 * reply callbacks.
	 */
	private void learnNewCommandQuit() {
		final Activity activity = getActivity();

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					activity.finish();
					activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			});
		}
	}

	@Override
	public void performBack() {
		CuInterface.cancelIRCommand(new CuResponseHandler() {

			@Override
			public void onReceive(Object data, boolean isError) {
				learnNewCommandQuit();
			}
		});
	}
}
