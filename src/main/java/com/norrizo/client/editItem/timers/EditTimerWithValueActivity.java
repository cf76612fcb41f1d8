/*
 * Lets the user add or edit a timer that applies one value to the unit at one time on chosen days,
 * with the value shown and picked in a form that depends on the unit's configured type. onCreate
 * inflates the layout and fills the time and days from today or from
 * NorriZoApp.app.timerForAction. It then shows the stored value as text and wires the buttons. The
 * field onOperation is the single operation edited throughout: value dialogs write their result
 * into it, and save stamps it with days and time and sends it through CuInterface. mOperation and
 * mTimerItem carry the pending action to mExitHandler, which updates mUnitItem and closes the
 * screen.
 */
package com.norrizo.client.editItem.timers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AddTimerResponse;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.dialogs.BaseDialog;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.editItem.EditItemBaseActivity;
import com.norrizo.client.louveredShutter.LouveredShutterScenario;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.IRCommand;
import com.norrizo.data.TimedOperation;
import com.norrizo.data.TimerItem;
import com.norrizo.data.TimerListItem;
import com.norrizo.data.UnitItem;
import com.norrizo.utils.StringTools;

import java.util.Calendar;

public class EditTimerWithValueActivity extends EditItemBaseActivity {
    public static final String TIMEPICKER_TAG = "timepicker";
    private Context mContext;
    private CuResponseHandler mExitHandler;
    private Operation mOperation;
    private TimerItem mTimerItem;
    private boolean mPickOnTime = true;
    /**
     * The one operation this screen edits: the value dialogs change its value, and save sends it.
     * Both the add and edit branches leave it non-null.
     */
    TimedOperation onOperation = null;

    TextView valueTextView;

    private DaysButtonPanel daysButtonPanel;
    /**
     * Second value field, for the louver position. It is looked up only for LOUVERED_SHUTTER units
     * and stays null otherwise, hence the null check before its click is wired.
     */
    private TextView value2TextView;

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
        RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_edit_timer_with_value, frameLayout, false);
        frameLayout.addView(relativeLayout);

        daysButtonPanel = new DaysButtonPanel(this);

        // Only louvered shutters show the second state row, and only then is value2TextView
        // assigned.
        if (mUnitItem.getConfiguredType() == EndUnitType.ConfiguredType.LOUVERED_SHUTTER) {
            findViewById(R.id.louveredStateLayout).setVisibility(View.VISIBLE);
            value2TextView = (TextView) findViewById(R.id.value2TextView);
        }

        TextView titleForValueTextView = (TextView) findViewById(R.id.titleForValueTextView);
        valueTextView = (TextView) findViewById(R.id.valueTextView);

        TextView onTimeText = (TextView) findViewById(R.id.onTimeText);
        // Tagged true so the shared click listener sets mPickOnTime; this screen has no off field.
        onTimeText.setTag(true);
        ImageButton onClearTimer = (ImageButton) findViewById(R.id.onClearTimer);
        onClearTimer.setOnClickListener(view -> onTimeText.setText(getString(R.string.set_time)));

        Button saveButton = (Button) findViewById(R.id.saveButton);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);

        Button deleteButton = (Button) findViewById(R.id.delTimerButton);

        if (NorriZoApp.app.addTimerFlag) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // Mask for today only: DAY_OF_WEEK values 1 to 7 map to bits 0 to 6, so Friday (6)
            // gives 1 << 5 = 32.
            daysButtonPanel.init(CuVersion.isCuSupportHoliday(), 1 << (day - 1));
            mTitleTextView.setText(getString(R.string.add_timer_title));
            deleteButton.setVisibility(View.GONE);
            // ON operation
            onOperation = new TimedOperation();
            // A new timer starts with value 100 until a value dialog changes it.
            onOperation.value = 100;
        } else {
            // Edit
            if (NorriZoApp.app.timerForAction == null) {
                // No timer to edit
                finish();
                // Closes with the same fade used by cancel and by a successful response.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
            TimerItem currentTimer = NorriZoApp.app.timerForAction;
            mTitleTextView.setText(getString(R.string.edit_timer_title));
            int daysMask = 0;
            // The last operation of the existing timer, together with its day mask, becomes the
            // one to edit. Any earlier operations are dropped when save clears the list.
            for (int ii = 0; ii < currentTimer.operations.size(); ii++) {
                TimedOperation operation = currentTimer.operations.elementAt(ii);
                daysMask = operation.days;
                onOperation = operation;
            }
            daysButtonPanel.init(CuVersion.isCuSupportHoliday(), daysMask);
            if (onOperation == null) {
                // A timer without operations gets a fresh operation so the value display and save
                // have one to work on; its time field keeps the layout default.
                onOperation = new TimedOperation();
            } else {
                onTimeText.setText(onOperation.getTimeString());
            }
        }
        // Set On timer with onClick that will call to time picker

        final TimePickerDialog tpd = TimePickerDialog.newInstance((RadialPickerLayout timePickerView, int hourOfDay,
                int minute) -> {
            // The picked time is formatted through a temporary TimedOperation. It is written only
            // when mPickOnTime is true, which the single tagged field always sets.
            TimedOperation operation1 = new TimedOperation();
            operation1.hour = hourOfDay;
            operation1.min = minute;
            if (mPickOnTime) {
                onTimeText.setText(operation1.getTimeString());
            }
        }, 0, 0, true, false);
        View.OnClickListener timeClickListener = v -> {
            // The view tag tells whether the on time is being picked
            mPickOnTime = (Boolean) v.getTag();
            // Starts the picker at the current time unless the field text splits on ':' into
            // exactly two parts, which are then read as hour and minute.
            Calendar now = Calendar.getInstance();
            int h = now.get(Calendar.HOUR_OF_DAY);
            int m = now.get(Calendar.MINUTE);
            String currentTime;
            currentTime = onTimeText.getText().toString();
            String[] temp = currentTime.split(":");
            if (temp.length == 2) {
                h = Integer.parseInt(temp[0]);
                m = Integer.parseInt(temp[1]);
            }
            tpd.setStartTime(h, m);
            tpd.show(getSupportFragmentManager(), TIMEPICKER_TAG);
        };
        onTimeText.setOnClickListener(timeClickListener);
        // Set Cancel Button action
        cancelButton.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
        // Define what to do on exit from cuInterface
        mExitHandler = (response, hasError) -> runOnUiThread(() -> {
            if (hasError) {
                Toast.makeText(mContext, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
            } else {
                // Update by cuInterface response
                if (mOperation == Operation.ADD) {
                    // A new timer takes its id from AddTimerResponse before joining
                    // mUnitItem.timers. A delete removes the timer by id, and an update only
                    // closes the screen.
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
        saveButton.setOnClickListener(view -> {
            TimerItem resultTimer;
            if (NorriZoApp.app.addTimerFlag) {
                resultTimer = new TimerItem();
                resultTimer.active = true;
                resultTimer.unitId = mUnitItem.unitId;
                resultTimer.type = mUnitItem.type;
            } else {
                // Edit
                resultTimer = NorriZoApp.app.timerForAction;
                // In edit mode the existing timer object is refilled: its operations are cleared,
                // and onOperation, which came from that list, is added back with the new days and
                // time.
                resultTimer.operations.clear();
            }
            // Load days mask
            int daysMask1 = daysButtonPanel.getSelectedDaysMask();
            onOperation.days = daysMask1;
            // onOperation is added only when fromTimeString returns false; otherwise the timer is
            // sent with an empty operation list.
            if (!onOperation.fromTimeString(onTimeText.getText().toString())) {
                resultTimer.operations.add(onOperation);
            }
            // mOperation and mTimerItem are set before the request so mExitHandler finds them when
            // the response arrives.
            if (NorriZoApp.app.addTimerFlag) {
                mOperation = Operation.ADD;
                mTimerItem = resultTimer;
                CuInterface.addTimer(resultTimer, mExitHandler);
            } else {
                mOperation = Operation.UPDATE;
                CuInterface.updateTimer(resultTimer, mExitHandler);
            }
        });
        deleteButton.setOnClickListener(view -> {
            TimerListItem item = NorriZoApp.app.timerForAction;
            if (item == null) {
                Toast.makeText(mContext, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
            } else {
                mOperation = Operation.DELETE;
                mTimerItem = item;
                CuInterface.deleteTimer(item, mExitHandler);
            }
        });

        // Load previous record value
        EndUnitType.ConfiguredType configuredType = mUnitItem.getConfiguredType();
        // Shows the stored value in the form each configured type uses; the dialog callbacks below
        // refresh the text with the same rules. Types without a case leave the value field as the
        // layout set it.
        switch (configuredType) {
            case DIMMER:
                titleForValueTextView.setText(getString(R.string.dimmer_state));
                // A value of 0 shows as off and any other as a percentage, so 40 gives 40%.
                if (onOperation.value == 0) {
                    valueTextView.setText(getString(R.string.off));
                } else {
                    valueTextView.setText(onOperation.value + "%");
                }
                break;

            case SHUTTER:
                titleForValueTextView.setText(getString(R.string.shutter_state));
                // Below 100 the text shows 100 minus the value as the closed share, so 30 gives
                // the closed label with 70%. A value of 100 or more shows the opened label.
                if (onOperation.value < 100) {
                    valueTextView.setText(getString(R.string.state_closed).toUpperCase() + " "
                            + (100 - onOperation.value) + "%");
                } else {
                    valueTextView.setText(getString(R.string.state_opened).toUpperCase());
                }
                break;

            case LOUVERED_SHUTTER:
                titleForValueTextView.setText(getString(R.string.shutter_state));
                // LouveredShutterScenario splits one value into a shutter and a louver percentage.
                // The shutter part is shown with the plain shutter rule, and the louver part goes
                // into value2TextView.
                int shutterPercentage = LouveredShutterScenario.extractShutterPercentage(onOperation.value);
                if (shutterPercentage < 100) {
                    valueTextView.setText(getString(R.string.state_closed).toUpperCase() + " "
                            + (100 - shutterPercentage) + "%");
                } else {
                    valueTextView.setText(getString(R.string.state_opened).toUpperCase());
                }

                int louveredPercentage = LouveredShutterScenario.extractLouveredPercentage(onOperation.value);
                value2TextView.setText(louveredPercentage + "%");

                break;
            case THERMOSTAT:
                titleForValueTextView.setText(getString(R.string.thermostat_state));
                valueTextView.setText(Globals.getThermostatValueText(onOperation.value));
                break;
            case SOMFY:
                titleForValueTextView.setText(getString(R.string.somfy_state));
                valueTextView.setText(Globals.getSomfyValueText(onOperation.value));
                break;
            case IR_DEVICE:
                titleForValueTextView.setText(getString(R.string.ir_command));
                // If the stored value finds a command on the IR device, the value is replaced by
                // that command's code and its name is shown; otherwise a prompt asks for an
                // action.
                IRCommand cmd = ((IRDevice) mUnitItem).getIRCommand(onOperation.value);
                if (cmd != null) {
                    onOperation.value = cmd.code;
                    valueTextView.setText(cmd.name);
                } else {
                    valueTextView.setText("Select IR Action");
                }

                break;
            case BOILER_TIMED:
                titleForValueTextView.setText(getString(R.string.boiler_state));
                // The value counts three-minute steps: 20 gives 60 minutes, formatted by
                // minutesToHours, while zero or less shows off.
                int minutes = (int)(onOperation.value * 3d);
                if(minutes > 0) {
                    valueTextView.setText(StringTools.minutesToHours(NorriZoApp.app, minutes));
                } else {
                    valueTextView.setText(NorriZoApp.app.getString(R.string.off));
                }
                break;
            default:
                break;
        }

        // Opens the value dialog for the unit's type. Each callback ignores a null result;
        // otherwise it writes the chosen value into onOperation and refreshes the text with the
        // display rules above. Types without a case open nothing.
        View.OnClickListener onClickListener = view -> {
            final EndUnitType.ConfiguredType configuredType1 = mUnitItem.getConfiguredType();
            final UnitItem updateUnitItem = new UnitItem(mUnitItem);
            if (onOperation == null) {
                onOperation = new TimedOperation();
            }
            // The dialog gets a UnitItem built from mUnitItem but set to the timer's value, so it
            // opens at the stored setting rather than the unit's current one.
            updateUnitItem.value = onOperation.value;
            switch (configuredType1) {
                case DIMMER:
                    DialogHelper.getInstance().showDimmerDialog(mContext, updateUnitItem, new BaseDialog.ActionListener() {

                        @Override
                        public void onAction(final UnitItem ui) {
                            if (ui != null) {
                                onOperation.value = ui.value;
                                if (onOperation.value == 0) {
                                    valueTextView.setText(getString(R.string.off));
                                } else {
                                    valueTextView.setText(onOperation.value + "%");
                                }
                            }
                        }
                    });
                    break;
                case BOILER_TIMED:
                    // Same three-minutes-per-step rendering as the initial boiler display.
                    DialogHelper.getInstance().showTimerDelayDialog(mContext, updateUnitItem, unitItem -> {
                        if (unitItem != null) {
                            onOperation.value = unitItem.value;
                            int minutes = (int)(onOperation.value * 3d);
                            if(minutes > 0) {
                                valueTextView.setText(StringTools.minutesToHours(NorriZoApp.app, minutes));
                            } else {
                                valueTextView.setText(NorriZoApp.app.getString(R.string.off));
                            }
                        }
                    });
                    break;
                case SHUTTER:
                    DialogHelper.getInstance().showShutterDialog(mContext, updateUnitItem, unitItem -> {
                        if (unitItem != null) {
                            onOperation.value = unitItem.value;
                            if (onOperation.value < 100) {
                                valueTextView.setText(getString(R.string.state_closed).toUpperCase() + " "
                                        + (100 - onOperation.value) + "%");
                            } else {
                                valueTextView.setText(getString(R.string.state_opened).toUpperCase());
                            }
                        }

                    });
                    break;
                case LOUVERED_SHUTTER:
                    DialogHelper.getInstance().showLouveredShutterScenarioDialog(mContext, updateUnitItem, unitItem -> {
                        if (unitItem != null) {
                            onOperation.value = unitItem.value;
                            int shutterPercentage = LouveredShutterScenario.extractShutterPercentage(onOperation.value);
                            if (shutterPercentage < 100) {
                                valueTextView.setText(getString(R.string.state_closed).toUpperCase() + " "
                                        + (100 - shutterPercentage) + "%");
                            } else {
                                valueTextView.setText(getString(R.string.state_opened).toUpperCase());
                            }

                            int louveredPrecntage = LouveredShutterScenario.extractLouveredPercentage(onOperation.value);
                            value2TextView.setText(louveredPrecntage+"%");
                        }
                    });
                    break;
                case THERMOSTAT:
                    // The thermostat dialog gets a Thermostat wrapper whose enabled modes are
                    // copied from NorriZoApp.app.switchForAction. Room temperature is hidden, and
                    // the dialog is shown explicitly with show().
                    DialogHelper.getInstance().showThermostatDialog(mContext,
                            new Thermostat(updateUnitItem).copyEnableModes(NorriZoApp.app.switchForAction).getUnitItem(),
                            false, new BaseDialog.ActionListener() {
                        @Override
                        public void onAction(UnitItem ui) {
                            if (ui != null) {
                                onOperation.value = ui.value;
                                valueTextView.setText(Globals.getThermostatValueText(ui.value));
                            }
                        }
                    }).setShowRoomTemperature(false).show();
                    break;
                case IR_DEVICE:
                    DialogHelper.getInstance().showIRDeviceDialog(mContext, updateUnitItem,
                            new BaseDialog.ActionListener() {
                                @Override
                                public void onAction(final UnitItem ui) {
                                    if (ui != null) {
                                        onOperation.value = ui.value;
                                        // A value of 0 means no IR command was chosen and brings
                                        // back the prompt; otherwise the command's name is looked
                                        // up on the device.
                                        if (onOperation.value == 0) {
                                            valueTextView.setText("Select IR Action");
                                        } else {
                                            final IRDevice irDevice = (IRDevice) mUnitItem;
                                            IRCommand irCommand = irDevice.getIRCommand(onOperation.value);
                                            valueTextView.setText(irCommand.name);
                                        }
                                    }
                                }
                            });
                    break;
                case SOMFY:
                    DialogHelper.getInstance().showSomfyInteractiveDialog(mContext, updateUnitItem, false,
                            unitItem -> {
                                if (unitItem != null) {
                                    onOperation.value = unitItem.value;
                                    valueTextView.setText(Globals.getSomfyValueText(unitItem.value));
                                }
                            });
                    break;
            }
        };
        // Both value fields open the same type-specific dialog; value2TextView exists only for
        // louvered shutters.
        valueTextView.setOnClickListener(onClickListener);
        if (value2TextView != null) {
            value2TextView.setOnClickListener(onClickListener);
        }
    }

}
