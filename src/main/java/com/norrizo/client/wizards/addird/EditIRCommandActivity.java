/*
 * Hosts the screen for editing one existing IR command. It reads the AddIRCommandParams that
 * IRActionManagerActivity.editIRCommand put in the intent, wraps them in a NewIRCommandEditAction,
 * and shows an IRCommandNameFragment driven by that action. The fragment closes this activity
 * through the OnFinishListener callback.
 */
package com.norrizo.client.wizards.addird;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norrizo.client.R;
import com.norrizo.client.cuInterface.protocol.ir.AddIRCommandParams;
import com.norrizo.client.wizards.BaseWizardFragment;

public class EditIRCommandActivity extends FragmentActivity implements BaseWizardFragment.OnFinishListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_ircommand);

        AddIRCommandParams addIRCommandParams = (AddIRCommandParams) getIntent().getSerializableExtra(IRActionManagerActivity.ADD_IR_COMMAND_PARAMS);
        NewIRCommandEditAction editAction = new NewIRCommandEditAction(addIRCommandParams);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The action must be attached before the fragment's onCreateView runs, because that method
        // reads it at once; setNewIRCommandAction returns the fragment so the call can be chained
        // here.
        transaction.replace(R.id.fragment_content, new IRCommandNameFragment().setNewIRCommandAction(editAction));
        transaction.commit();
    }

    @Override
    public void finishBaseActivity() {
        // Finishing is posted to the UI thread, so it works from whichever thread the fragment
        // calls it on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditIRCommandActivity.this.finish();
                EditIRCommandActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

    }
}
