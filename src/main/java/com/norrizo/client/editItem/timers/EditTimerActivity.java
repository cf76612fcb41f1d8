/*
 * Lets the user add or edit a timer with an on time and an off time on chosen days for the unit
 * held by the base activity, then sends it through CuInterface. onCreate inflates the layout into
 * the base container. It fills the fields from today's day with empty times when
 * NorriZoApp.app.addTimerFlag is set, or from NorriZoApp.app.timerForAction otherwise, and then
 * wires the buttons. One shared time picker writes into whichever time field was tapped, chosen
 * through mPickOnTime. Save and delete store the pending action in mOperation and mTimerItem
 * before calling CuInterface, because mExitHandler reads both when the response arrives to update
 * mUnitItem and close the screen.
 */
package com.norrizo.client.editItem.timers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.norrizo.client.CuVersion;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AddTimerResponse;
import com.norrizo.client.editItem.EditItemBaseActivity;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.TimedOperation;
import com.norrizo.data.TimerItem;
import com.norrizo.data.TimerListItem;

import java.util.Calendar;

public class EditTimerActivity extends EditItemBaseActivity {
    /**
     * Fragment tag under which the shared time picker dialog is shown.
     */
    public static final String TIMEPICKER_TAG = "timepicker";
    private Context mContext;
    private CuResponseHandler mExitHandler;
    /**
     * Action waiting for a CuInterface response. The save and delete clicks set it, and
     * mExitHandler reads it to decide how to change mUnitItem.
     */
    private Operation mOperation;
    /**
     * Timer sent with the pending add or delete, kept so the handler can store the returned id on
     * it or remove it by id.
     */
    private TimerItem mTimerItem;
    /**
     * Copied from the tapped view's tag: true sends the picked time to mOnTime, false to mOffTime.
     */
    private boolean mPickOnTime = true;
    private TextView mOnTime;
    private ImageButton mOnClear;
    private TextView mOffTime;
    private ImageButton mOffClear;
    private LinearLayout mOnLayout, mOffLayout;
    private TextView mOnLabel, mOffLabel;
    private Button mSaveButton, mCancelButton, mDeleteButton;
    private DaysButtonPanel daysButtonPanel;

    private enum Operation {
        ADD, UPDATE, DELETE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) // no item to show: the base has closed the screen
            return;
        // Inflate the GUI.
        mContext = this;

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_edit_timer,
                frameLayout, false);
        frameLayout.addView(relativeLayout);

        daysButtonPanel = new DaysButtonPanel(this);
        mOnLayout = (LinearLayout) findViewById(com.norrizo.client.R.id.timerOnOperation);
        mOnLabel = (TextView) mOnLayout.findViewById(com.norrizo.client.R.id.onStateLabel);
        mOnTime = (TextView) mOnLayout.findViewById(com.norrizo.client.R.id.onTimeText);
        // The Boolean tag marks this as the on field; the shared click listener copies it into
        // mPickOnTime before opening the picker.
        mOnTime.setTag(true);
        mOnClear = (ImageButton) mOnLayout.findViewById(com.norrizo.client.R.id.onClearTimer);
        // Clearing puts back the placeholder text, which save then hands to fromTimeString like
        // any other field text.
        mOnClear.setOnClickListener(view -> mOnTime.setText(getString(R.string.set_time)));

        mOffLayout = (LinearLayout) findViewById(com.norrizo.client.R.id.timerOffOperation);
        mOffLabel = (TextView) mOffLayout.findViewById(com.norrizo.client.R.id.offStateLabel);
        mOffTime = (TextView) mOffLayout.findViewById(com.norrizo.client.R.id.offTimeText);
        // Tagged false so a tap here makes the picker fill the off field.
        mOffTime.setTag(false);
        mOffClear = (ImageButton) mOffLayout.findViewById(com.norrizo.client.R.id.offClearTimer);
        mOffClear.setOnClickListener(view -> mOffTime.setText(getString(R.string.set_time)));

        mSaveButton = (Button) findViewById(com.norrizo.client.R.id.saveButton);
        mCancelButton = (Button) findViewById(com.norrizo.client.R.id.cancelButton);
        mDeleteButton = (Button) findViewById(com.norrizo.client.R.id.delTimerButton);

        // Logic units get only a run time: the off row is hidden and its text reset to the same
        // placeholder the clear buttons set.
        if (mUnitItem.getConfiguredType() == EndUnitType.ConfiguredType.LOGIC) {
            mOffLayout.setVisibility(View.GONE);
            mOnLabel.setText(getString(R.string.run));
            mOffTime.setText(getString(R.string.set_time));
        } else {
            mOffLayout.setVisibility(View.VISIBLE);
            mOnLabel.setText(getString(R.string.on));
        }

        // Init fields.
        if (NorriZoApp.app.addTimerFlag) {
            mTitleTextView.setText(getString(R.string.add_timer_title));
            mDeleteButton.setVisibility(View.GONE);
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a new timer starts
            // with only today's bit set; on a Tuesday (3) the mask is 1 << 2 = 4.
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            daysButtonPanel.init(CuVersion.isCuSupportHoliday(), 1 << (day - 1));
        } else {
            // Edit
            if (NorriZoApp.app.timerForAction == null) {
                // No timer to edit
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
            TimerItem currentTimer = NorriZoApp.app.timerForAction;
            mTitleTextView.setText(getString(R.string.edit_timer_title));
            TimedOperation onOperation = null;
            TimedOperation offOperation = null;
            int daysMask = 0;
            // Each operation overwrites daysMask, so the last one read decides the days shown. A
            // value of 0 marks the off operation and any other value the on operation, and if a
            // kind appears twice the later one wins.
            for (int ii = 0; ii < currentTimer.operations.size(); ii++) {
                TimedOperation operation = currentTimer.operations.elementAt(ii);
                daysMask = operation.days;
                if (operation.value == 0) {
                    // Off operation
                    offOperation = operation;
                } else {
                    // On operation
                    onOperation = operation;
                }
            }
            daysButtonPanel.init(CuVersion.isCuSupportHoliday(), daysMask);
            // A missing operation leaves its time field with the layout's default text.
            if (onOperation != null) {
                mOnTime.setText(onOperation.getTimeString());
            }
            if (offOperation != null) {
                mOffTime.setText(offOperation.getTimeString());
            }
        }
        // Set On/Off Timers with onClick that will call to time picker
        final TimePickerDialog tpd = TimePickerDialog.newInstance((RadialPickerLayout timePickerView, int hourOfDay,
                int minute) -> {
            // A temporary TimedOperation is used only to format the picked hour and minute with
            // getTimeString, the same formatter the edit path uses to fill the fields.
            TimedOperation operation1 = new TimedOperation();
            operation1.hour = hourOfDay;
            operation1.min = minute;
            if (mPickOnTime) {
                mOnTime.setText(operation1.getTimeString());
            } else {
                mOffTime.setText(operation1.getTimeString());
            }
        }, 0, 0, true, false);
        View.OnClickListener timeClickListener = v -> {
            // The view tag tells whether the on or the off time is being picked
            mPickOnTime = (Boolean) v.getTag();
            // The picker defaults to the current time. If the field text splits on ':' into
            // exactly two parts, those are read as hour and minute instead, so reopening the
            // picker starts at the time already chosen.
            Calendar now = Calendar.getInstance();
            int h = now.get(Calendar.HOUR_OF_DAY);
            int m = now.get(Calendar.MINUTE);
            String currentTime;
            if (mPickOnTime) {
                currentTime = mOnTime.getText().toString();
            } else {
                currentTime = mOffTime.getText().toString();
            }
            String[] temp = currentTime.split(":");
            if (temp.length == 2) {
                h = Integer.parseInt(temp[0]);
                m = Integer.parseInt(temp[1]);
            }
            tpd.setStartTime(h, m);
            tpd.show(getSupportFragmentManager(), TIMEPICKER_TAG);
        };
        mOnTime.setOnClickListener(timeClickListener);
        mOffTime.setOnClickListener(timeClickListener);
        // Set Cancel Button action
        mCancelButton.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
        // Define what to do on exit from cuInterface
        mExitHandler = (response, hasError) -> runOnUiThread(() -> {
            // On failure only a toast is shown and the screen stays open, so the user can retry or
            // cancel.
            if (hasError) {
                Toast.makeText(mContext, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
            } else {
                // Update by cuInterface response
                if (mOperation == Operation.ADD) {
                    // For ADD the response is cast to AddTimerResponse to give the timer its id
                    // before it joins mUnitItem.timers. UPDATE makes no list change here and just
                    // closes.
                    AddTimerResponse atr = (AddTimerResponse) response;
                    mTimerItem.timerId = atr.timerId;
                    mUnitItem.timers.add(mTimerItem);
                } else if (mOperation == Operation.DELETE) {
                    mUnitItem.deleteTimer(mTimerItem.timerId);
                }
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // Add or update the timer on save
        mSaveButton.setOnClickListener(view -> {
            TimerItem resultTimer;
            if (NorriZoApp.app.addTimerFlag) {
                resultTimer = new TimerItem();
                resultTimer.active = true;
                resultTimer.unitId = mUnitItem.unitId;
                resultTimer.type = mUnitItem.type;
            } else {
                // Edit
                resultTimer = NorriZoApp.app.timerForAction;
                // Editing reuses the timerForAction object and empties its operations, so the list
                // is rebuilt from the fields below.
                resultTimer.operations.clear();
            }
            // Load days mask
            int daysMask1 = daysButtonPanel.getSelectedDaysMask();
            boolean skipOperation;
            TimedOperation onOperation2 = new TimedOperation();
            // Value 100 marks the on operation and 0 the off one, matching how the edit path sorts
            // them when loading.
            onOperation2.value = 100;
            onOperation2.days = daysMask1;
            // An operation is added only when fromTimeString returns false; a true result skips
            // it, so the sent timer may hold either operation, both or neither.
            skipOperation = onOperation2.fromTimeString(mOnTime.getText().toString());
            if (!skipOperation) {
                resultTimer.operations.add(onOperation2);
            }
            TimedOperation offOperation1 = new TimedOperation();
            offOperation1.value = 0;
            offOperation1.days = daysMask1;
            skipOperation = offOperation1.fromTimeString(mOffTime.getText().toString());
            if (!skipOperation) {
                resultTimer.operations.add(offOperation1);
            }
            // mOperation and mTimerItem are set before the request so they are in place when
            // mExitHandler runs.
            if (NorriZoApp.app.addTimerFlag) {
                mOperation = Operation.ADD;
                mTimerItem = resultTimer;
                CuInterface.addTimer(resultTimer, mExitHandler);
            } else {
                mOperation = Operation.UPDATE;
                CuInterface.updateTimer(resultTimer, mExitHandler);
            }
        });
        mDeleteButton.setOnClickListener(view -> {
            TimerListItem item = NorriZoApp.app.timerForAction;
            // Delete needs the timer chosen for action; without one only the failure toast
            // appears.
            if (item == null) {
                Toast.makeText(mContext, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
            } else {
                mOperation = Operation.DELETE;
                mTimerItem = item;
                CuInterface.deleteTimer(item, mExitHandler);
            }
        });
    }
}
