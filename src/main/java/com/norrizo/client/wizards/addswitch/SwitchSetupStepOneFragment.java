/*
 * Runs the first add-switch wizard step. It asks the control unit to attach a new unit as soon as
 * the fragment is attached, then waits for the reply. A successful reply becomes a UnitItem in
 * NorriZoApp.app.switchForAction, which later steps read. From there the step either shows a
 * weak-signal dialog or moves on to naming (repeaters) or type selection. Errors are retried a
 * bounded number of times, and every exit path finishes the hosting activity.
 */
package com.norrizo.client.wizards.addswitch;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AttachResponse;
import com.norrizo.client.dialogs.BadSignalDialog;
import com.norrizo.client.wizards.BaseWizardFragment;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

import java.util.Timer;

import rx.Subscription;
import rx.functions.Action1;

public class SwitchSetupStepOneFragment extends BaseWizardFragment {

    static SwitchSetupStepOneFragment fragment;

    Subscription    rxTimer;
    Timer           timeoutTimer;
    int             tryCount = 0;
    /**
     * Set by terminateAttachProcess; once true, the next attach error ends the wizard instead of
     * retrying.
     */
    boolean         terminateAttach = false;

    public SwitchSetupStepOneFragment() {
        OrLogger.debug("SwitchSetupStepOneFragment Constructor");
        terminateAttach = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_new_switch_finger, container, false);

        super.init(true, false);

        /////////
        //Action binding for cancel buttons
        /////////
        Action1<Object> rxAction = new Action1<Object>() {
            @Override
            public void call(Object o) {
                terminateAttachProcess();
            }
        };

        // Close and back share one action, so both cancel the pending attachment the same way.
        RxView.clicks(closeButton).subscribe(rxAction);
        RxView.clicks(backButton).subscribe(rxAction);

        return rootView;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        OrLogger.debug("[SwitchSetupStepOneFragment] onAttach");
        Log.d("RxJava", "BeforeOnCreate");

        // onAttach precedes onCreateView, so the attach request is already pending before this
        // fragment's view exists.
        attachNewUnitProcess();


    }

    private void attachNewUnitProcess()
    {
        CuInterface.attachNewUnit(new CuResponseHandler() {
            @Override
            public void onReceive(Object response, boolean errorFlag) {

                OrLogger.debug("[SwitchSetupStepOneFragment] onAttach OrRecievced errorFlag: " + errorFlag);
                // Three outcomes: a response advances the wizard, a null response closes it, and
                // an error flag goes to the retry path.
                if (!errorFlag) {
                    AttachResponse attachResponse = (AttachResponse) response;
                    if (attachResponse != null) {

                        NorriZoApp.app.switchForAction = new UnitItem(attachResponse);

                        // Below the bad-signal threshold only the dialog is shown; no next step is
                        // opened from here.
                        if (NorriZoApp.app.switchForAction.rssiEu < Globals.RSSI_BAD_SIGNAL_LEVEL)
                            BadSignalDialogForUnitItem(NorriZoApp.app.switchForAction);
                        else {
                            if (NorriZoApp.app.switchForAction.getHardwareType() == EndUnitType.HardwareType.REPEATER) {
                                SwitchNameSetupFragment newFragment = new SwitchNameSetupFragment();
                                forwardToFragment(newFragment);
                            } else {
                                SwitchTypeSetupFragment newFragment = new SwitchTypeSetupFragment();
                                forwardToFragment(newFragment);
                            }
                        }

                    } else
                        finishCoupling();
                } else
                    retryAttachOnError();
            }
        });
    }

    private void BadSignalDialogForUnitItem(final UnitItem unitItem) {

        final Activity activity = getActivity();
        // With no activity, as after a detach, the dialog is skipped.
        if (activity == null)
            return;
        // The response handler is not assumed to run on the UI thread, so the dialog is posted
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               new BadSignalDialog(activity,unitItem).show();
            }
        });
    }

    private void retryAttachOnError()
    {
        // tryCount starts at 0 and is compared before incrementing. The first two errors retry
        // (the count becomes 1, then 2), and the third sees 2 >= 2 and exits, so at most three
        // attach attempts are made. When terminateAttach is set, short-circuiting leaves the
        // counter untouched.
        if (terminateAttach || tryCount++ >= 2)
        {
            OrLogger.debug("Maximum Retry Exiting");
            finishCoupling();
            return;
        }

        OrLogger.debug("Retry attachNewUnitProcess");
        attachNewUnitProcess();
    }


    @Override
    public void performBack() {
        terminateAttachProcess();
    }

    private void terminateAttachProcess()
    {
        Log.d("RxJava", "terminateAttachProcess");
        terminateAttach = true;
        // The flag is set before the stop request, so an attach error arriving meanwhile no longer
        // retries. The activity closes on any stop reply, error or not.
        CuInterface.stopAttachment(new CuResponseHandler() {
            @Override
            public void onReceive(Object response, boolean errorFlag) {
                finishCoupling();
            }
        });
    }

    private void finishCoupling()
    {
        Log.d("RxJava", "finishCoupling EXITING");
        // getActivity is null once the fragment is detached, and then nothing is finished.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
