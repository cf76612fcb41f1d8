/*
 * Shows and hides a full-screen popup of add actions on the home screen, kept in one static field
 * so only one popup exists at a time. showAddSwitchPopup toggles it, and a second call while
 * visible closes it. Button visibility depends on the current user and on what Globals.cuData and
 * CuVersion report. Each button starts WizardBaseActivity in a matching mode, except the camera
 * button, which runs an asynchronous camera discovery that ends in a selection dialog.
 */
package com.norrizo.client.widgets;

import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.HomeFragment;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.camera.DiscoveredCamera;
import com.norrizo.client.camera.SelectDiscoveredCameraDialog;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.wizards.WizardBaseActivity;
import com.norrizo.data.users.NorriZoUser;

import java.util.ArrayList;
import java.util.Arrays;

public class PopupHelper {
    /**
     * Button handlers dismiss without clearing this field. A later show call therefore finds a
     * non-null, hidden window and discards it before building a new one.
     */
    private static PopupWindow addSwitchPopupWindow;

    /**
     * Dismisses and clears the popup whether or not it is showing; does nothing when none exists.
     */
    public static void closeAddSwitchPopup() {
        if (addSwitchPopupWindow != null) {
            if (addSwitchPopupWindow.isShowing()) {
                addSwitchPopupWindow.dismiss();
                addSwitchPopupWindow = null;
            } else {
                addSwitchPopupWindow.dismiss();
                addSwitchPopupWindow = null;
            }
        }
    }

    public static void showAddSwitchPopup(View parent, HomeFragment homeFragment) {

        if (addSwitchPopupWindow != null) {
            if (addSwitchPopupWindow.isShowing()) {
                // a visible popup is toggled off instead of reopened
                addSwitchPopupWindow.dismiss();
                addSwitchPopupWindow = null;
                return;
            } else {
                addSwitchPopupWindow.dismiss();
                addSwitchPopupWindow = null;
            }
        }
        LayoutInflater layoutInflater = (LayoutInflater) homeFragment.getActivity().getSystemService(homeFragment.getActivity().LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_add_switch_popup_new, null, false);
        // Touches on the popup background close it; the buttons handle their own clicks.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addSwitchPopupWindow.dismiss();
                addSwitchPopupWindow = null;
                return true;
            }
        });
        Button addSwitchBtn = (Button) popupView.findViewById(R.id.addSwitchButton);
        Button addScenarioBtn = (Button) popupView.findViewById(R.id.addVirtualSwitchButton);
        Button addIRBtn = (Button) popupView.findViewById(R.id.addIRDeviceButton);
        Button addCamBtn = (Button) popupView.findViewById(R.id.addCameraDeviceButton);
        Button addCurtainBtn = (Button) popupView.findViewById(R.id.addSomfyDeviceButton);

        // The scenario button stays visible for every user. Add switch needs an administrator, and
        // the IR, camera and curtain buttons each need the support flag read below.
        NorriZoUser user = Globals.currentUser;
        boolean cuSupportIR = Globals.cuData.isContainIRSocket();
        boolean cuSupportCamera = CuVersion.isCuSupportCamera();
        boolean cuSupportCurtain = CuVersion.isCuSupportSomfy();
        CuVersion.isCuSupportThermostat();


        addSwitchBtn.setVisibility(user.isAdministrator() ? View.VISIBLE : View.GONE);
        addIRBtn.setVisibility(cuSupportIR ? View.VISIBLE : View.GONE);
        addCamBtn.setVisibility(cuSupportCamera ? View.VISIBLE : View.GONE);
        addCurtainBtn.setVisibility(cuSupportCurtain ? View.VISIBLE : View.GONE);


        addIRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IR devices and scenarios need at least one item with operate permissions.
                // Otherwise a hint toast is shown and the popup stays open.
                if (Globals.cuData.getItemsWithOperatePermissions().size() > 0) {
                    try {
                        NorriZoApp.app.prepareSwitchForAction(false);
                        Intent intent = new Intent(homeFragment.getActivity(), WizardBaseActivity.class);
                        intent.putExtra("ExtraWizardMode", WizardBaseActivity.ExtraWizardMode.NEW_IR_DEVICE.value);
                        NorriZoApp.app.startActivityIntent(homeFragment.getActivity(), intent);
                        homeFragment.setEditState(false);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    addSwitchPopupWindow.dismiss();
                } else {
                    Toast.makeText(NorriZoApp.app, NorriZoApp.app.getString(R.string.hint_no_paired_switches), Toast.LENGTH_LONG).show();
                }
            }
        });
        addSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NorriZoApp.app.prepareSwitchForAction(false);
                    Intent intent = new Intent(homeFragment.getActivity(), WizardBaseActivity.class);
                    intent.putExtra("ExtraWizardMode", WizardBaseActivity.ExtraWizardMode.NEW_UNIT.value);
                    NorriZoApp.app.startActivityIntent(homeFragment.getActivity(), intent);
                    homeFragment.setEditState(false);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                addSwitchPopupWindow.dismiss();
            }
        });
        addScenarioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Globals.cuData.getItemsWithOperatePermissions().size() > 0) {
                    try {
                        // Scenarios pass true to prepareSwitchForAction, while the other wizards
                        // pass false.
                        NorriZoApp.app.prepareSwitchForAction(true);
                        Intent intent = new Intent(homeFragment.getActivity(), WizardBaseActivity.class);
                        intent.putExtra("ExtraWizardMode", WizardBaseActivity.ExtraWizardMode.NEW_SCENARIO.value);
                        NorriZoApp.app.startActivityIntent(homeFragment.getActivity(), intent);
                        homeFragment.setEditState(false);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    addSwitchPopupWindow.dismiss();

                } else {
                    Toast.makeText(NorriZoApp.app, NorriZoApp.app.getString(R.string.hint_no_paired_switches), Toast.LENGTH_LONG).show();
                }
            }
        });
        addCamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes at once, and the progress indicator stays up until the
                // discovery callback hides it.
                homeFragment.showProgress();
                addSwitchPopupWindow.dismiss();
                fetchDiscoveredCameras(homeFragment);
            }
        });

        // Unlike the other launch handlers, this one has no try/catch, so an exception reaches the
        // click dispatch.
        addCurtainBtn.setOnClickListener(v -> {
            NorriZoApp.app.prepareSwitchForAction(false);
            Intent intent = new Intent(homeFragment.getActivity(), WizardBaseActivity.class);

            intent.putExtra("ExtraWizardMode", WizardBaseActivity.ExtraWizardMode.NEW_SOMFY.value);
            NorriZoApp.app.startActivityIntent(homeFragment.getActivity(), intent);
            homeFragment.setEditState(false);
            addSwitchPopupWindow.dismiss();
        });

        Display display = homeFragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The window matches the display size and is placed at the top-left of the parent's window
        // with gravity 0 and offset 0,0. It is not focusable, so the background touch listener is
        // how it closes.
        addSwitchPopupWindow = new PopupWindow(popupView, size.x, size.y, true);
        addSwitchPopupWindow.setFocusable(false);
        addSwitchPopupWindow.setOutsideTouchable(false);
        addSwitchPopupWindow.showAtLocation(parent, 0, 0, 0);
    }

    /**
     * Asks CuInterface for discovered cameras and shows SelectDiscoveredCameraDialog with the
     * result.
     */
    private static void fetchDiscoveredCameras(HomeFragment homeFragment) {
        CuInterface.cameraDiscovery(new CuResponseHandler() {
            @Override
            public void onReceive(Object response, boolean error) {
                // The response is dropped once the fragment is no longer attached to an activity.
                if (homeFragment.getActivity() == null)
                    return;
                // Progress and dialog work is posted to the UI thread because the response arrives
                // through a callback.
                homeFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homeFragment.hideProgress();
                        ArrayList<DiscoveredCamera> list = new ArrayList<>();
                        // On error the dialog opens with an empty list; otherwise the response is
                        // cast to a DiscoveredCamera array.
                        if (!error)
                            list.addAll(Arrays.asList((DiscoveredCamera[]) response));
                        new SelectDiscoveredCameraDialog(homeFragment.getActivity(), homeFragment, list).show();

                    }
                });
            }
        });

    }
}
