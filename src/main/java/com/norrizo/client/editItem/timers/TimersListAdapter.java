/*
 * Builds one list row per timer, picking one of four row layouts from whether switch info is shown
 * and whether the timer's unit is timed with a value, then fills it through
 * TimerItemHolder.update. The adapter holds the timer vector that updateList replaces, and each
 * getView inflates a fresh view and holder rather than reusing convertView. In edit mode, tapping
 * the status panel flips the timer's active flag, redraws the row at once and sends the change
 * with CuInterface.updateTimer. On an error reply the flag is flipped back, the row is redrawn and
 * a toast is shown. update renders value text per configured unit type, plus days and on/off times
 * taken from the timer's operations.
 */
package com.norrizo.client.editItem.timers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.louveredShutter.LouveredShutterScenario;
import com.norrizo.client.widgets.SwitchViewForList;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.IRCommand;
import com.norrizo.data.TimedOperation;
import com.norrizo.data.TimerListItem;
import com.norrizo.data.UnitItem;
import com.norrizo.utils.StringTools;

import java.util.Vector;

public class TimersListAdapter extends BaseAdapter {

    private Vector<TimerListItem> mTimersList = new Vector<TimerListItem>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Both this and showSwitchInfo get the constructor argument. getView uses showSwitchInfo to
     * choose the layout, while update uses this one to decide whether to fill switchViewForList.
     */
    private boolean mShowSwitchInfo;
    /**
     * These strings are read once here so update does not look them up for every row.
     */
    private String mChangeTimerStatusErrorMessage;
    private String mRunString;
    private String mOnString;
    /**
     * Only when true does a row's status panel get the toggle listener.
     */
    private boolean editMode;
    private boolean showSwitchInfo;

    public TimersListAdapter(Context context, boolean showSwitchInfo, boolean editMode) {
        this.mContext = context;
        this.mShowSwitchInfo = showSwitchInfo;

        this.showSwitchInfo = showSwitchInfo;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChangeTimerStatusErrorMessage = mContext.getString(R.string.change_timer_status_error_message);

        mRunString = mContext.getString(R.string.run_lower);
        mOnString = mContext.getString(R.string.on_lower);
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return mTimersList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTimersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids refer to different timers after updateList swaps the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final TimerListItem timerListItem = mTimersList.elementAt(position);
        // Every timer needs its unitItem set before it is drawn, because the layout choice below
        // calls a method on it.
        final UnitItem item = timerListItem.unitItem;
        // The "full" layouts are used when switch info is shown, and the "value" layouts are used
        // when the unit is timed with a value.
        if (this.showSwitchInfo) {
            if (item.isTimedWithValue()) {
                view = mLayoutInflater.inflate(R.layout.timers_list_item_full_value, parent, false);
            } else {
                view = mLayoutInflater.inflate(R.layout.timers_list_item_full, parent, false);
            }
        } else {
            if (item.isTimedWithValue()) {
                view = mLayoutInflater.inflate(R.layout.timers_list_item_value, parent, false);
            } else {
                view = mLayoutInflater.inflate(R.layout.timers_list_item, parent, false);
            }
        }
        final TimerItemHolder holder = new TimerItemHolder();
        holder.switchViewForList = (SwitchViewForList) view.findViewById(R.id.listSwitchView);
        holder.daysText = (TextView) view.findViewById(R.id.daysString);
        holder.onTimeLabel = (TextView) view.findViewById(R.id.onLabel);
        holder.onTimeText = (TextView) view.findViewById(R.id.onData);

        // Value layouts have state and value views, and on/off layouts have off label and text
        // views. The pair not looked up stays null, which is why update touches only the pair
        // matching the item's kind.
        if (item.isTimedWithValue()) {
            holder.stateTextView = (TextView) view.findViewById(R.id.stateTextView);
            holder.valueTextView = (TextView) view.findViewById(R.id.valueTextView);
        } else {
            holder.offTimeLabel = (TextView) view.findViewById(R.id.offLabel);
            holder.offTimeText = (TextView) view.findViewById(R.id.offData);
        }
        holder.statusButton = (ImageButton) view.findViewById(R.id.timerStatus);
        // The button itself takes no clicks; toggling goes through the status panel's listener.
        holder.statusButton.setClickable(false);
        holder.statusPanel = (RelativeLayout) view.findViewById(R.id.timerStatusPanel);

        if (editMode) {
            holder.statusPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    OrLogger.debug("OnClickTimer" + " " + timerListItem.active);
                    if (timerListItem != null) {
                        // The toggle is applied before the unit replies, and the row is redrawn
                        // right after the request is sent.
                        timerListItem.active = !timerListItem.active;
                        CuInterface.updateTimer(timerListItem, new CuResponseHandler() {
                            @Override
                            public void onReceive(final Object response, final boolean error) {
                                // Posting to the view runs the rollback on the UI thread, where
                                // views and toasts may be changed.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success nothing more happens because the row already
                                        // shows the new state. On error, a second flip restores
                                        // the original flag.
                                        if (error) {
                                            Toast.makeText(mContext, mChangeTimerStatusErrorMessage, Toast.LENGTH_LONG).show();
                                            timerListItem.active = !timerListItem.active;
                                            holder.update(timerListItem, item);
                                        }
                                    }
                                });
                            }
                        });
                        holder.update(timerListItem, item);
                    }
                }
            });
        }
        // Initial fill of the row, done whether or not edit mode is on.
        holder.update(timerListItem, item);
        return view;
    }

    /**
     * Stores the caller's vector itself, so later changes to it show up on the next redraw.
     */
    public void updateList(Vector<TimerListItem> aList) {
        mTimersList = aList;
        notifyDataSetChanged();
    }

    public class TimerItemHolder {
        SwitchViewForList switchViewForList;
        TextView onTimeLabel;
        TextView onTimeText;
        TextView daysText;
        TextView offTimeLabel;
        TextView offTimeText;
        TextView stateTextView;
        TextView valueTextView;
        ImageButton statusButton;
        RelativeLayout statusPanel;

        public void update(TimerListItem timer, UnitItem item) {
            if (timer == null)
                return;
            if (item != null) {
                // For valued units only the first operation's value drives the state and value
                // text.
                if (item.isTimedWithValue() && timer.operations.size() > 0) {
                    EndUnitType.ConfiguredType type = item.getConfiguredType();
                    TimedOperation op = timer.operations.get(0);
                    switch (type) {

                        case DIMMER:
                            // A dimmer value of 0 shows "off" and hides the state label. Any other
                            // value shows as a percentage, for example 40 gives "40%".
                            if (op.value == 0) {
                                stateTextView.setVisibility(View.GONE);
                                valueTextView.setText(NorriZoApp.app.getString(R.string.off));
                            } else {
                                stateTextView.setText(NorriZoApp.app.getString(R.string.state_label));
                                valueTextView.setText(op.value + "%");
                            }
                            onTimeLabel.setText(NorriZoApp.app.getString(R.string.state_time));
                            break;

                        case IR_DEVICE:
                            OrLogger.debug("Update : " + op.value);

                            try {
                                // If the item is not an IRDevice, the cast fails and is logged,
                                // and the value text is left as the layout had it.
                                IRDevice device = (IRDevice) item;
                                IRCommand command = device.getIRCommand(op.value);

                                if (command != null) {
                                    // Writes the command's code back into the operation, so the
                                    // timer's own data changes, not just the display.
                                    op.value = command.code;
                                    valueTextView.setText(command.name);
                                } else {
                                    valueTextView.setText("--");
                                }
                            } catch (Exception ignored) {
                                OrLogger.debug("IR Device Casting Error : ");
                            }

                            stateTextView.setText(NorriZoApp.app.getString(R.string.state_label));
                            onTimeLabel.setText(NorriZoApp.app.getString(R.string.state_time));
                            break;

                        // For example, a stored 20 gives 60 minutes, formatted as hours on one
                        // line. A value of 0 or below shows "off" with the state label hidden.
                        case BOILER_TIMED:
                            // the stored value is multiplied by 3 to get minutes
                            double w = op.value * 1.0;
                            w *= 3;
                            int minutes = (int) w;
                            if (minutes > 0) {
                                valueTextView.setText(StringTools.minutesToHoursOneLine(NorriZoApp.app, minutes));
                                stateTextView.setText(NorriZoApp.app.getString(R.string.state_on_for));
                            } else {
                                valueTextView.setText(NorriZoApp.app.getString(R.string.off));
                                stateTextView.setVisibility(View.GONE);
                            }
                            onTimeLabel.setText(NorriZoApp.app.getString(R.string.state_time));
                            break;

                        case SHUTTER:
                            // The stored value is the open percentage, shown as the closed amount.
                            // For example, 30 shows "70%" closed, and 100 or more shows "opened".
                            if (op.value < 100) {
                                valueTextView.setText((100 - op.value) + "%");
                                stateTextView.setText(NorriZoApp.app.getString(R.string.state_closed));
                            } else {
                                valueTextView.setText(NorriZoApp.app.getString(R.string.state_opened));
                                stateTextView.setVisibility(View.GONE);
                            }
                            onTimeLabel.setText(NorriZoApp.app.getString(R.string.state_time));
                            break;
                        case LOUVERED_SHUTTER:
                            // The percentage is first extracted from the packed value, then shown
                            // as for a plain shutter.
                            int percent = LouveredShutterScenario.extractShutterPercentage(op.value);
                            if (percent < 100) {
                                valueTextView.setText((100 - percent) + "%");
                                stateTextView.setText(NorriZoApp.app.getString(R.string.state_closed));
                            } else {
                                valueTextView.setText(NorriZoApp.app.getString(R.string.state_opened));
                                stateTextView.setVisibility(View.GONE);
                            }
                            onTimeLabel.setText(NorriZoApp.app.getString(R.string.state_time));
                            break;
                        // Somfy and thermostat text comes from Globals, and the state label is
                        // hidden. Configured types not listed in this switch leave the views
                        // unchanged.
                        case SOMFY:
                            int value = op.value;
                            onTimeLabel.setText(NorriZoApp.app.getString(R.string.state_time));
                            stateTextView.setVisibility(View.GONE);
                            valueTextView.setText(Globals.getSomfyValueText(value));
                            break;
                        case THERMOSTAT:
                            // Reuses the variable declared in the SOMFY case, which is legal
                            // because all cases share one scope.
                            value = op.value;
                            onTimeLabel.setText(NorriZoApp.app.getString(R.string.state_time));
                            stateTextView.setVisibility(View.GONE);
                            valueTextView.setText(Globals.getThermostatValueText(value));
                            break;
                    }//end of Switch Case
                } else if (!item.isTimedWithValue()) {
                    // put a different text for pulse/logic units
                    if (item.getConfiguredType() == EndUnitType.ConfiguredType.LOGIC) {
                        // Logic units have no off time, so the off views are hidden and the on
                        // label reads "run". Other units show both times, and their labels are
                        // made visible again.
                        offTimeLabel.setVisibility(View.GONE);
                        offTimeText.setVisibility(View.GONE);
                        onTimeLabel.setText(mRunString);
                    } else {
                        offTimeLabel.setVisibility(View.VISIBLE);
                        offTimeText.setVisibility(View.VISIBLE);
                        onTimeLabel.setText(mOnString);
                    }
                }

                if (mShowSwitchInfo) {
                    switchViewForList.setItem(item);
                }
            }
            // The selected state of the button shows whether the timer is active.
            statusButton.setSelected(timer.active);

            String daysString = null;
            TimedOperation onOperation = null;
            TimedOperation offOperation = null;
            // The days string comes from the first operation. Operations with value 0 count as
            // "off" and the rest as "on", and a later one of the same kind overwrites an earlier
            // one. For example, [07:00 value 1, 22:00 value 0] gives on 07:00 and off 22:00.
            for (int i = 0; i < timer.operations.size(); ++i) {
                TimedOperation op = timer.operations.elementAt(i);
                if (daysString == null) {
                    daysString = op.getDaysString();
                }
                if (op.value == 0) {
                    offOperation = op;
                } else {
                    onOperation = op;
                }
            }

            if (daysString != null) {
                daysText.setText(daysString);
            } else {
                daysText.setText("");
            }
            if (onOperation != null) {
                onTimeText.setText(onOperation.getTimeString());
            } else {
                onTimeText.setText("--:--");
            }
            // On/off units show an off time, or "--:--" when no operation has value 0.
            if (!item.isTimedWithValue()) {
                if (offOperation != null) {
                    offTimeText.setText(offOperation.getTimeString());
                } else {
                    offTimeText.setText("--:--");
                }
            } else {
                // Valued units have a single time field. It shows the non-zero operation's time,
                // or else the time of one with value 0, such as a dimmer set to off. With no
                // operations it keeps the "--:--" set above.
                if (onOperation != null) {
                    onTimeText.setText(onOperation.getTimeString());
                } else if (offOperation != null) {
                    onTimeText.setText(offOperation.getTimeString());
                }
            }
        }
    }
}
