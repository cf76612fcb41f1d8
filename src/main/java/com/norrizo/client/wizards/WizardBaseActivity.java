/*
 * Hosts the add wizards in one activity: onCreate reads an integer mode from the launching intent
 * and adds the matching first-step fragment to the container, and later steps can replace it.
 * onAttachFragment records the latest attached fragment. onKeyDown and handleReceivedMessage use
 * that fragment to decide how the back key and broadcast dialog results are handled. Dialog
 * results carry a source name and a parameter. Depending on the current step, they update a
 * scenario action, apply a unit operation through CuInterface, stop a switch attachment, or
 * advance to the switch type step.
 */
package com.norrizo.client.wizards;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.camera.DiscoveredCamera;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.somfy.wizard.SomfyDetailsFragment;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.wizards.addcamera.CameraNameSetupFragment;
import com.norrizo.client.wizards.addird.IRDeviceNameFragment;
import com.norrizo.client.wizards.addird.LearnNewIRCommandFragment;
import com.norrizo.client.wizards.addscenario.ScenarioNameSetupFragment;
import com.norrizo.client.wizards.addscenario.ScenarioSwitchActionFragment;
import com.norrizo.client.wizards.addswitch.SwitchSetupCompleteFragment;
import com.norrizo.client.wizards.addswitch.SwitchSetupStepOneFragment;
import com.norrizo.client.wizards.addswitch.SwitchTypeSetupFragment;
import com.norrizo.client.wizards.adduser.UserDefineCompletionFragment;
import com.norrizo.client.wizards.adduser.UserNameSetupFragment;
import com.norrizo.data.UnitItem;

public class WizardBaseActivity extends NorriZoBaseActivity implements BaseWizardFragment.OnFinishListener {
    /**
     * Most recently attached fragment, set only in onAttachFragment; the back key and message
     * handlers choose their behavior by its runtime class.
     */
    Fragment attachedFragment;
    /**
     * Raw mode number from the intent, compared against ExtraWizardMode values rather than
     * converted to the enum.
     */
    public int extraWizardMode;

    /**
     * Wizard kinds, each with the integer it is sent as in the "ExtraWizardMode" intent extra.
     */
    public enum ExtraWizardMode {
        NEW_SCENARIO(0),
        NEW_UNIT(1),
        NEW_USER(2),
        NEW_IR_DEVICE(3),
        NEW_IR_COMMAND(4),
        NEW_CAMERA(5),
        NEW_SOMFY(6);

        public int value;

        ExtraWizardMode(int value) {
            this.value = value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_add_switch_base);
        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when the key is missing, which equals NEW_SCENARIO, so an intent without
        // this extra starts the scenario wizard.
        extraWizardMode = extras.getInt("ExtraWizardMode");
        if (extraWizardMode == ExtraWizardMode.NEW_SCENARIO.value) {
            // After recreation the fragment manager restores the previous step itself, so the
            // first step is added only on a fresh start; adding it again would stack a second
            // fragment in the container.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.container, new ScenarioNameSetupFragment()).commit();
            }
        } else if (extraWizardMode == ExtraWizardMode.NEW_IR_DEVICE.value) {
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.container, new IRDeviceNameFragment()).commit();
            }
        } else if (extraWizardMode == ExtraWizardMode.NEW_IR_COMMAND.value) {
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.container, new LearnNewIRCommandFragment()).commit();
            }
        } else if (extraWizardMode == ExtraWizardMode.NEW_USER.value) {
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.container, new UserNameSetupFragment()).commit();
            }
        } else if (extraWizardMode == ExtraWizardMode.NEW_CAMERA.value) {
            if (savedInstanceState == null) {
                // The camera is optional: without the extra it stays null, and the name step then
                // treats the camera as a custom one.
                DiscoveredCamera discoveredCamera = null;
                if (getIntent().hasExtra("discoveredCamera")) {
                    discoveredCamera = (DiscoveredCamera) getIntent().getSerializableExtra("discoveredCamera");
                }

                CameraNameSetupFragment frag = new CameraNameSetupFragment();
                // Must run before the fragment's view is created, because setDiscoveredCamera
                // stores the device that onCreateView reads back.
                frag.setDiscoveredCamera(discoveredCamera);
                getFragmentManager().beginTransaction().add(R.id.container, frag).commit();
            }
        } else if (extraWizardMode == ExtraWizardMode.NEW_SOMFY.value) {
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.container, new SomfyDetailsFragment()).commit();
            }
        } else {
            // NEW_UNIT (1) and any value not matched above start the switch wizard.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.container, new SwitchSetupStepOneFragment()).commit();
            }
        }
    }

    public void finishBaseActivity() {
        // Posted to the UI thread so fragments can end the wizard from response callbacks that may
        // run elsewhere; the fade override follows finish so it applies to the closing transition.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Remember the latest step fragment for back-key and message dispatch.
        attachedFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("TEST", "onKeyDown->" + keyCode);
        Log.i("TEST", "event->" + event);
        // Returning false in the cases below skips super.onKeyDown, so the activity's default back
        // handling does not run for them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the two completion steps back does nothing at all, so it cannot leave a
            // completion step.
            if (attachedFragment != null && attachedFragment instanceof UserDefineCompletionFragment) {
                return false;
            }
            if (attachedFragment != null && attachedFragment instanceof SwitchSetupCompleteFragment) {
                return false;
            }
            // Other slide-animated steps handle back themselves through performBack.
            if (attachedFragment != null && attachedFragment instanceof BaseSlideAnimatedFragment) {
                ((BaseSlideAnimatedFragment) attachedFragment).performBack();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleReceivedMessage(Context context, Intent intent) {
        // "sb-source" names the dialog that sent the broadcast, and "sb-param" carries its result,
        // whose type depends on that source.
        String message = intent.getStringExtra("sb-source");
        Log.d("***", "message->" + message);
        Log.d("***", "attachedFragment->" + attachedFragment);
        if (message.equalsIgnoreCase("BacklightPopup")) {
            // Backlight level, 0 if absent; it is applied only while the switch completion step is
            // showing.
            int backlightValue = intent.getIntExtra("sb-param", 0);
            if (attachedFragment instanceof SwitchSetupCompleteFragment) {
                SwitchSetupCompleteFragment fragment = (SwitchSetupCompleteFragment) attachedFragment;
                fragment.updateBacklight(backlightValue, true);
            }
        } else if (message.equalsIgnoreCase("DimmerDialog") || message.equalsIgnoreCase("ShutterDialog") || message.equalsIgnoreCase("IRDeviceDialog") || message.equalsIgnoreCase("TimerDelayDialog")) {
            // Value dialogs return the edited unit; its id, type and value become the operation's
            // target and new state.
            UnitItem unit = intent.getParcelableExtra("sb-param");
            if (unit != null) {
                UnitItemOperation unitOperation = new UnitItemOperation();
                unitOperation.unitId = unit.unitId;
                unitOperation.type = unit.type;
                unitOperation.newState = unit.value;

                // In a scenario the operation is only recorded as an action, while on other steps
                // it is sent through CuInterface at once.
                if (attachedFragment instanceof ScenarioSwitchActionFragment) {
                    ((ScenarioSwitchActionFragment) attachedFragment).updateUnitOperation(unitOperation);
                } else if (attachedFragment instanceof SwitchSetupCompleteFragment) {
                    CuInterface.performUnitOperation(unitOperation, new CuResponseHandler() {
                        @Override
                        public void onReceive(Object res, boolean error) {
                            // Only on failure does the completion step reload its data, so its UI
                            // is rebuilt after the rejected change.
                            if (error) {
                                SwitchSetupCompleteFragment frag = (SwitchSetupCompleteFragment) attachedFragment;
                                frag.getDataAndRefreshUI();
                            }
                        }
                    });
                } else {
                    CuInterface.performUnitOperation(unitOperation, null);
                }

            }

        } else if (message.equalsIgnoreCase("BadSignalDialog")) {
            String param = intent.getStringExtra("sb-param");
            // Cancel stops the pending attachment and closes the wizard once CuInterface answers,
            // whatever the result; continue moves on to choosing the switch type with the forward
            // animation.
            if (param.equalsIgnoreCase("cancel")) {
                CuInterface.stopAttachment(new CuResponseHandler() {
                    @Override
                    public void onReceive(Object res, boolean success) {
                        finish();
                    }
                });
            } else if (param.equalsIgnoreCase("continue")) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.forward_in, R.animator.forward_out);
                fragmentTransaction.replace(R.id.container, new SwitchTypeSetupFragment());
                fragmentTransaction.commit();
            }
        }
    }

}
