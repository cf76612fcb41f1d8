/*
 * Lists the IR commands of the device held in NorriZoApp.app.switchForAction as a four-column
 * grid. From here the user can add a command through the wizard, open one in
 * EditIRCommandActivity, or reorder them by dragging; editing and dragging are enabled only when
 * CuVersion.isCuSupportEditIRCommands allows. onCreate reads the device fields and builds the grid
 * and buttons. Each onResume reloads the device through ItemDataGlobalUpdater and points the
 * adapter at the refreshed irCmds. A drag swaps items locally as it goes; on release, one move
 * request carries the dragged command's code and its final position, and the list is reloaded when
 * the control unit replies.
 */
package com.norrizo.client.wizards.addird;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.CuVersion;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.ir.AddIRCommandParams;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.editItem.data.ItemDataGlobalUpdater;
import com.norrizo.client.editItem.switches.EditSelectSwitchesFragment;
import com.norrizo.client.wizards.WizardBaseActivity;
import com.norrizo.client.wizards.model.MoveIRCommandParams;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.data.IRCommand;

import java.util.Collections;
import java.util.Vector;

public class IRActionManagerActivity extends NorriZoBaseActivity {

    /**
     * Intent extra key that EditIRCommandActivity reads back to get the AddIRCommandParams.
     */
    public static final String ADD_IR_COMMAND_PARAMS = "ADD_IR_COMMAND_PARAMS";

    protected TextView mTitleTextView;
    protected ImageButton mBackButton;
    protected ImageButton mCloseButton;
    RecyclerView irActionsRecycleView;
    private IRActionsRecycleListAdapter irActionsRecycleListAdapter;
    /**
     * Holds the device's irCmds vector itself, not a copy, so drag swaps reorder that vector
     * directly. ActionsListNotifyDataSetChanged points it at the current vector after each reload.
     */
    Vector<IRCommand> irCommands;
    protected Button mAddIRActionButton;
    protected int unitId;
    protected Fragment attachedFragment;

    int pdId;

    /**
     * Casts switchForAction to IRDevice, so the selected item must be an IR device. It has to run
     * before the adapter is built, because the adapter takes irCommands.
     */
    public void IRActionManagerActivityInit() {
        irCommands = ((IRDevice) NorriZoApp.app.switchForAction).irCmds;
        pdId = ((IRDevice) NorriZoApp.app.switchForAction).pdid;
        unitId = NorriZoApp.app.switchForAction.unitId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        OrLogger.debug("OnResume IRActionManagerActivity");
        // Runs on the first resume after onCreate and again on each return from the add or edit
        // screens, so changes made there appear in the grid.
        RefreshCommands();
    }

    private void RefreshCommands() {
        // The finish callback switches to the UI thread before it touches the adapter.
        ItemDataGlobalUpdater updater =
                new ItemDataGlobalUpdater(NorriZoApp.app.switchForAction, new ItemDataGlobalUpdater.OnFinishLoadCallback() {
                    @Override
                    public void onFinishLoad() {
                        OrLogger.debug("public void onFinishLoad");
                        IRActionManagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OrLogger.debug("ActionsListNotifyDataSetChanged");
                                IRActionManagerActivity.this.ActionsListNotifyDataSetChanged();
                            }
                        });
                    }
                });

        updater.load();
    }

    private void ActionsListNotifyDataSetChanged() {

        // Skipped if the grid has not been set up yet.
        if (irActionsRecycleView != null) {

                // Read again after the reload so the adapter and the drag callback both work on
                // the device's current vector.
                irCommands = ((IRDevice) NorriZoApp.app.switchForAction).irCmds;

            OrLogger.debug("irCommands count : " + irCommands.size());
            ((IRActionsRecycleListAdapter) irActionsRecycleView.getAdapter())
                    .setmItems(irCommands).notifyDataSetChanged();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets the fade animation for entering this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_ir_actions_manager);

        // Must come before the adapter is built below, which needs irCommands.
        IRActionManagerActivityInit();

        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setVisibility(View.GONE);
        mCloseButton = (ImageButton) findViewById(R.id.closeButton);
        mCloseButton.setVisibility(View.GONE);
        // With these arguments the close button ends up INVISIBLE and the back button VISIBLE,
        // which overrides the GONE values set just above.
        attachButtons(false, true);
        mTitleTextView.setText(getString(R.string.title_screen_edit_ir_device_actions));

        // build the adapter.
        irActionsRecycleListAdapter = new IRActionsRecycleListAdapter(this, irCommands, new OnIRClickListener() {
            @Override
            public void OnClick(IRCommand irCommand) {
                // When the control unit does not support editing, taps on a command are ignored.
                if (CuVersion.isCuSupportEditIRCommands()) {
                    IRActionManagerActivity.this.editIRCommand(irCommand);
                }
            }
        });

        irActionsRecycleView = (RecyclerView) findViewById(R.id.irActionsRecycleView);
        irActionsRecycleView.setHasFixedSize(true);
        // Four cells per row; the drag flags below allow all four directions to match this grid.
        irActionsRecycleView.setLayoutManager(new GridLayoutManager(this, 4));
        irActionsRecycleView.setAdapter(irActionsRecycleListAdapter);
        // Drag reordering is attached only when editing is supported, so older control units get a
        // static list.
        if (CuVersion.isCuSupportEditIRCommands()) {
            new ItemTouchHelper(attachCallback).attachToRecyclerView(irActionsRecycleView);
        }

        mAddIRActionButton = (Button) findViewById(R.id.addIRActionButton);
        mAddIRActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // New commands are created in the wizard in NEW_IR_COMMAND mode. They show up here
                // through the onResume refresh when the user comes back.
                Intent intent = new Intent(IRActionManagerActivity.this, WizardBaseActivity.class);
                intent.putExtra("ExtraWizardMode", WizardBaseActivity.ExtraWizardMode.NEW_IR_COMMAND.value);
                NorriZoApp.app.startActivityIntent(IRActionManagerActivity.this, intent);
            }
        });

        TextView switchNameTextview=(TextView)findViewById(R.id.nameTextView);
        TextView switchLocationTextView=(TextView)findViewById(R.id.textViewLocation);
        ImageView switchIcon=(ImageView)findViewById(R.id.iconImageView);

        // icon indexes are 1-based
        switchIcon.setImageResource(SwitchIcon.SWITCH_ICONS_DICTIONARY.get("All").get(NorriZoApp.app.switchForAction.iconIndex-1).imageON);

        // set the name and location
        switchNameTextview.setText(NorriZoApp.app.switchForAction.name);
        switchLocationTextView.setText(NorriZoApp.app.switchForAction.zoneName);

        // The shared nextButton from the layout serves as a Done button that closes the screen.
        Button doneButton= (Button) findViewById(R.id.nextButton);
        doneButton.setText(getString(R.string.done));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IRActionManagerActivity.this.finish();
                IRActionManagerActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });


    }

    /**
     * isFullWelcomeMode shows a close button that finishes the screen. isReplaceMode shows a back
     * button; otherwise each button is made INVISIBLE.
     */
    protected void attachButtons(boolean isFullWelcomeMode, boolean isReplaceMode) {

        // Add closeButton
        if (isFullWelcomeMode) {
            mCloseButton.setVisibility(View.VISIBLE);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IRActionManagerActivity.this.finish();
                    IRActionManagerActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        } else {
            mCloseButton.setVisibility(View.INVISIBLE);
        }

        //Add backButton
        if (isReplaceMode) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An attached EditSelectSwitchesFragment handles back through its own
                    // performBack; in every other case the screen closes.
                    if (attachedFragment != null && attachedFragment instanceof EditSelectSwitchesFragment) {
                        ((EditSelectSwitchesFragment) attachedFragment).performBack();
                    } else {
                        IRActionManagerActivity.this.finish();
                        IRActionManagerActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });
        } else {
            mBackButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps the last attached fragment for the back button handler.
        attachedFragment = fragment;
    }

    /**
     * Broadcast messages are ignored on this screen.
     */
    @Override
    public void handleReceivedMessage(Context context, Intent intent) {

    }


    public void editIRCommand(IRCommand irCommand) {
        AddIRCommandParams addIRCommandParams = new AddIRCommandParams();
        // The editor gets a new IRCommand built from the tapped one, not the list item itself.
        addIRCommandParams.irCommand = new IRCommand(irCommand);
        addIRCommandParams.unitId = this.unitId;
        Intent intent = new Intent(this, EditIRCommandActivity.class);
        intent.putExtra(ADD_IR_COMMAND_PARAMS, addIRCommandParams);
        startActivity(intent);
    }

    /**
     * Whatever the reply, the list is reloaded once the control unit answers, so the grid shows
     * the order it stored.
     */
    public void moveIRCommand(MoveIRCommandParams moveIRCommandParams) {
        CuInterface.moveIRCommand(moveIRCommandParams, new CuResponseHandler() {
            @Override
            public void onReceive(Object data, boolean syncWithCu) {
                RefreshCommands();
            }
        });
    }

    /**
     * Drag state for one gesture: dragFrom is the start position, dragTo the latest target,
     * itemCode the code of the dragged command, and -1 means no drag is in progress.
     */
    ItemTouchHelper.Callback attachCallback = new ItemTouchHelper.Callback() {

        int dragFrom = -1;
        int dragTo = -1;
        int itemCode;

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
            // Only the drag state gets flags, so swiping is off and onSwiped is never needed.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            final int fromPos = viewHolder.getAdapterPosition();
            final int toPos = target.getAdapterPosition();

            // onMove fires once for each cell the item passes. Only the first call records the
            // origin and the command code. For example, dragging from 0 to 2 calls (0,1) then
            // (1,2), which leaves dragFrom 0, dragTo 2, and the code of the item first at 0.
            if (dragFrom == -1) {
                dragFrom = fromPos;
                itemCode = irCommands.get(fromPos).code;
            }

            dragTo = toPos;

            // Each step swaps neighbours in the list and tells the adapter, keeping the data and
            // the grid in the same order.
            Collections.swap(irCommands, fromPos, toPos);
            irActionsRecycleListAdapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // A request is sent only when the item ends somewhere new; dropping it back on its
            // origin sends nothing.
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                onDrop();
            }

            // Reset so the next gesture records a fresh origin.
            dragTo = -1;
            dragFrom = -1;
        }

        private void onDrop() {
            // The request carries the command code and the final position, not the start position.
            MoveIRCommandParams moveIRCommandParams = new MoveIRCommandParams(unitId, itemCode, dragTo);
            IRActionManagerActivity.this.moveIRCommand(moveIRCommandParams);
        }
    };
}
