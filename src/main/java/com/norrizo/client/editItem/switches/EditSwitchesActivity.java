/*
 * Hosts the scenario switch editor. It builds an item from the app-wide switchForAction, shows
 * EditSwitchesFragment in the container and keeps a reference to whichever fragment was attached
 * last. The back button, the hardware back key and incoming local broadcasts all act through that
 * fragment. Operation dialogs report their results as broadcasts, and handleReceivedMessage turns
 * these into UnitItemOperation values for the list fragment.
 */
package com.norrizo.client.editItem.switches;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.dialogs.CommunicationLossDialog;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.UnitItem;

public class EditSwitchesActivity extends NorriZoBaseActivity {
    protected TextView      mTitleTextView;
    protected ImageButton   mCloseButton;
    protected ImageButton   mBackButton;
    /** Our attached fragment */
    protected Fragment      attachedFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        this.requestWindowFeature (Window.FEATURE_NO_TITLE);
        this.overridePendingTransition (R.anim.fade_in, R.anim.fade_out);
        setContentView (R.layout.activity_edit_item_base);

        mTitleTextView =  (TextView)  findViewById(R.id.titleTextView);
        mBackButton = (ImageButton)findViewById(R.id.backButton);
        mBackButton.setVisibility (View.GONE);
        mCloseButton =  (ImageButton)findViewById(R.id.closeButton);
        mCloseButton.setVisibility (View.GONE);

        // Only warns when no switch was chosen; creation carries on afterwards.
        if (NorriZoApp.app.switchForAction == null)
            Toast.makeText(EditSwitchesActivity.this, getApplication().getString(R.string.no_selected_switch), Toast.LENGTH_LONG).show();

        // Only the back button is shown here; the close button is made invisible.
        attachButtons(false, true);
        mTitleTextView.setText(getString(R.string.title_screen_edit_switches));

        getFragmentManager().beginTransaction()
                .add(R.id.container, EditSwitchesFragment.newInstance(new UnitItem(NorriZoApp.app.switchForAction))).commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each attach overwrites the reference, so the back handling and message routing below act
        // on the most recently attached fragment.
        attachedFragment = fragment;
    }

    protected void attachButtons(boolean close, boolean back) {
        if (close) {
            this.mCloseButton.setVisibility(View.VISIBLE);
            this.mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditSwitchesActivity.this.finish();
                    EditSwitchesActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        } else {
            this.mCloseButton.setVisibility(View.INVISIBLE);
        }

        if (back) {
            this.mBackButton.setVisibility(View.VISIBLE);
            this.mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the selection screen, back returns to the list through performBack. From
                    // any other fragment the back button closes the activity.
                    if (attachedFragment != null && attachedFragment instanceof EditSelectSwitchesFragment) {
                        EditSelectSwitchesFragment fragment = (EditSelectSwitchesFragment) attachedFragment;
                        fragment.performBack();

                    } else {
                        EditSwitchesActivity.this.finish();
                        EditSwitchesActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });
        } else {
            this.mBackButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The method returns without calling the superclass, so the default back handling does
            // not run while the communication loss dialog is showing.
            if (CommunicationLossDialog.isShown())
                return false;

            // A slide-animated fragment handles back itself through performBack. Any other
            // attached fragment gets a true result, which also skips the default handling. With no
            // fragment attached, the key falls through to the superclass.
            if (attachedFragment != null) {
                if (attachedFragment instanceof BaseSlideAnimatedFragment) {
                    BaseSlideAnimatedFragment backFragment = (BaseSlideAnimatedFragment) attachedFragment;
                    backFragment.performBack();
                    return false;
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleReceivedMessage(Context context, Intent intent) {
        // sb-source names the sender. It is acted on only while the list fragment is attached and
        // only for the four listed names. The thermostat callback in EditSwitchesFragment tags its
        // broadcast as ShutterDialog, so it also passes this filter.
        String who = intent.getStringExtra("sb-source");

        if (attachedFragment != null && attachedFragment instanceof EditSwitchesFragment){
            if (who.equalsIgnoreCase("DimmerDialog") ||
                    who.equalsIgnoreCase("ShutterDialog") ||
                    who.equalsIgnoreCase("IRDeviceDialog") ||
                    who.equalsIgnoreCase("TimerDelayDialog")) {

                // The changed unit comes in sb-param. Its unit id and type identify the entry, and
                // its value becomes the new state.
                UnitItem unitItem = intent.getParcelableExtra("sb-param");
                if (unitItem!= null) {
                    UnitItemOperation operation = new UnitItemOperation();
                    operation.unitId = unitItem.unitId;
                    operation.type = unitItem.type;
                    operation.newState = unitItem.value;
                    ((EditSwitchesFragment) attachedFragment).updateSwitchOperation(operation);
                }
            }
        }
    }

}
