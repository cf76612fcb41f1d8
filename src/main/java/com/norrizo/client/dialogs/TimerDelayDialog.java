/*
 * Shows a timer dialog for one unit and lets the user set its value with a seek bar or with max
 * and off buttons. The seek bar runs in its own progress scale, which BoilerSeekBarConverter maps
 * to and from the item's value. Each value step is shown as three units through
 * StringTools.minutesToHours, or as the off text at 0. The same value picks one of several boiler
 * background drawables. A button press or the release of the seek bar writes the value into the
 * item, reports it to the actionListener or, failing that, as a local broadcast when withAction is
 * set, and then closes the dialog through dialogHelper.
 */
package com.norrizo.client.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.data.UnitItem;
import com.norrizo.utils.StringTools;

/**
 * Boiler dialog implementation
 */
public class TimerDelayDialog extends BaseDialog {

    /**
     * Sent as the "sb-source" extra of the local broadcast so a receiver can tell that the
     * attached unit came from this dialog.
     */
    public final static String NOTIFICATION_ID = "TimerDelayDialog";

    DialogHelper dialogHelper;
    ImageView switchBackground;

    /**
     * When no actionListener is set, true sends a committed value out as a local broadcast; false
     * makes a commit only change the item and close the dialog.
     */
    boolean withAction;

    Context context;

    DisplayMetrics metrics;

    /**
     * Item being edited; the buttons and the seek bar write its value field in place, so the
     * caller's object holds the new value even before any listener or broadcast sees it.
     */
    UnitItem unitItem;

    public TimerDelayDialog(Context context, DialogHelper dialogHelper, UnitItem unitItem, boolean withAction) {
        super(context, R.style.switchDialog);
        this.setContentView(R.layout.dialog_timer_delay);
        this.dialogHelper = dialogHelper;
        this.withAction = withAction;
        this.context = context;
        this.unitItem = unitItem;
        init();
    }

    /**
     * Reports results through the actionListener field inherited from BaseDialog instead of a
     * broadcast; withAction is forced false, so with a null listener a commit only updates the
     * item.
     */
    public TimerDelayDialog(Context context, DialogHelper dialogHelper, UnitItem unitItem,
                            ActionListener actionListener) {
        super(context, R.style.switchDialog);
        this.actionListener = actionListener;
        this.setContentView(R.layout.dialog_timer_delay);
        this.dialogHelper = dialogHelper;
        this.withAction = false;
        this.context = context;
        this.unitItem = unitItem;
        init();
    }

    private void init() {
        metrics = context.getResources().getDisplayMetrics();
        switchBackground = (ImageView) findViewById(R.id.switchIconImageButton);
        // A bitmap for the switch type is preferred; when none is returned, the icon falls back to
        // a drawable looked up by the item's iconIndex.
        Bitmap image = Globals.getImageBySwitchType(context, unitItem, true);
        if (image != null) {
            switchBackground.setImageBitmap(image);
        } else {
            switchBackground.setImageResource(Globals.getDrawableResourceID(context, unitItem.iconIndex, true));
        }
        final Button max = (Button) findViewById(R.id.maxButton);
        max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Max commits 100 at once: the listener takes precedence over the broadcast, and
                // the dialog closes whether or not either one ran.
                unitItem.value = 100;
                if (actionListener != null) {
                    actionListener.onAction(unitItem);
                } else if (withAction) {
                    Intent intent = new Intent("norrizo-local-broadcast-messages");
                    intent.putExtra("sb-source", NOTIFICATION_ID);
                    intent.putExtra("sb-param", unitItem);
                    LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
                }
                dialogHelper.hideDialog();
            }
        });

        final Button off = (Button) findViewById(R.id.minButton);
        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off works like max, with 0 as the committed value.
                unitItem.value = 0;
                if (actionListener != null) {
                    actionListener.onAction(unitItem);
                } else if (withAction) {
                    unitItem.value = 0;
                    Intent intent = new Intent("norrizo-local-broadcast-messages");
                    intent.putExtra("sb-source", NOTIFICATION_ID);
                    intent.putExtra("sb-param", unitItem);
                    LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
                }
                dialogHelper.hideDialog();
            }
        });

        // Highlights max or off when the stored value is exactly 100 or 0.
        this.handleButtons(unitItem.value, max, off);

        TextView unitName = (TextView) findViewById(R.id.unitName);
        unitName.setText(unitItem.name);

        TextView unitLocation = (TextView) findViewById(R.id.unitLocation);
        unitLocation.setText(unitItem.zoneName);

        ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogHelper.hideDialog();
            }
        });

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The seek bar has its own progress scale; BoilerSeekBarConverter maps between that scale
        // and the item's value in both directions.
        int value = unitItem.value;
        seekBar.setProgress(BoilerSeekBarConverter.toProgress(value));

        final TextView seekBarValue = (TextView) findViewById(R.id.dimmerValue);

        int seconds = (int) (value * 3.0); // each step of the value is 3 time units
        // The label and background are set by hand here because the change listener is attached
        // only below, so the setProgress call above does not reach it. For a value of 20, seconds
        // is 60 and the label shows minutesToHours(context, 60); a value of 0 shows the off text.
        if (seconds > 0) {
            seekBarValue.setText(StringTools.minutesToHours(context, seconds));
        } else {
            seekBarValue.setText(context.getString(R.string.off));
        }

        updateSwitchIconBachkground(seconds);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressInt, boolean fromUser) {
                // While the thumb is dragged, only the label, the button highlight and the
                // background follow it; unitItem.value is not touched until the touch is released.
                int progress = BoilerSeekBarConverter.toEndUnitValue(progressInt);

                int seconds = (int) (progress * 3.0);

                if (seconds > 0) {
                    seekBarValue.setText(StringTools.minutesToHours(context, seconds));
                } else {
                    seekBarValue.setText(context.getString(R.string.off));
                }

                handleButtons(progress, max, off);

                updateSwitchIconBachkground(seconds);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                position();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb commits the converted progress, reports it the same way the
                // buttons do and closes the dialog, so each drag yields a single commit.
                unitItem.value = BoilerSeekBarConverter.toEndUnitValue(seekBar.getProgress());
                if (actionListener != null) {
                    actionListener.onAction(unitItem);
                } else if (withAction) {
                    Intent intent = new Intent("norrizo-local-broadcast-messages");
                    intent.putExtra("sb-source", NOTIFICATION_ID);
                    intent.putExtra("sb-param", unitItem);
                    LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
                }
                dialogHelper.hideDialog();
            }
        });

    }

    /**
     * Picks the background by seconds: 0 shows switch_off with the inactive image, and nonzero
     * values step through four boiler_on drawables with limits at 30, 60 and 90. Value 10 gives 30
     * seconds and boiler_on_1, value 15 gives 45 and boiler_on_2, and value 31 gives 93 and
     * boiler_on_4.
     */
    private void updateSwitchIconBachkground(int seconds) {
        if (seconds == 0) {
            switchBackground.setBackgroundResource(R.drawable.switch_off);
            Bitmap image = Globals.getImageBySwitchType(context, unitItem, false);
            switchBackground.setImageBitmap(image);
        } else {
            Bitmap image = Globals.getImageBySwitchType(context, unitItem, true);
            switchBackground.setImageBitmap(image);
            if (seconds <= 30) {
                switchBackground.setBackgroundResource(R.drawable.boiler_on_1);
            } else if (seconds <= 60) {
                switchBackground.setBackgroundResource(R.drawable.boiler_on_2);
            } else if (seconds <= 90) {
                switchBackground.setBackgroundResource(R.drawable.boiler_on_3);
            } else {
                switchBackground.setBackgroundResource(R.drawable.boiler_on_4);
            }
        }
    }

    private int getDimmerTextMargin(int progress) {
        double maxMargin = 40 * metrics.density;
        double minxMargin = 290 * metrics.density;
        double margin = ((minxMargin - maxMargin) / (100 - 0)) * progress;
        double textAdjust = 10 * metrics.density; // to adjust for the text height
        return Double.valueOf(minxMargin - margin + textAdjust).intValue();
    }

    private void setMarginsTextView(TextView textView, int topMargin) {
        final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(0, topMargin, 0, 0);
        textView.setLayoutParams(rlp);
    }

    /**
     * At most one button is selected: off at 0, max at 100, and neither for any value in between.
     */
    private void handleButtons(int value, Button max, Button off) {
        if (value == 0) {
            off.setSelected(true);
            max.setSelected(false);
        } else if (value == 100) {
            off.setSelected(false);
            max.setSelected(true);
        } else {
            off.setSelected(false);
            max.setSelected(false);
        }
    }

    /**
     * Returns the last committed value, not the thumb position during a drag.
     */
    public int getState() {
        return unitItem.value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void position() {
        Button min = (Button) findViewById(R.id.minButton);
        int[] location = new int[2];
        min.getLocationOnScreen(location);
        min.getLocationInWindow(location);
    }
}
