/*
 * Shows a dialog that sets one UnitItem's level from 0 to 100 using a max button, a min button and
 * an inverted seek bar. Each choice writes unitItem.value directly, so the caller's object is
 * changed, and then hides the dialog through DialogHelper. If an ActionListener was supplied, it
 * receives the item. Otherwise, when withAction is true, a local broadcast carries the item as
 * "sb-param" with NOTIFICATION_ID as "sb-source". With neither, only the value changes. Both
 * constructors set the layout and fields before calling init, which reads them.
 */
package com.norrizo.client.dialogs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.data.UnitItem;

public class ShutterDialog extends BaseDialog {
    /**
     * Sent as "sb-source" so broadcast receivers can tell which dialog the message came from.
     */
    public static final String NOTIFICATION_ID = "ShutterDialog";
    Context context;
    DialogHelper dialogHelper;
    DisplayMetrics metrics;
    UnitItem unitItem;
    /**
     * Only consulted when actionListener is null; the listener constructor sets it false, so that
     * path depends on the listener alone.
     */
    boolean withAction;

    public ShutterDialog(Context context, DialogHelper dialogHelper, UnitItem unitItem, BaseDialog.ActionListener actionListener) {
        super(context, R.style.switchDialog);
        setContentView(R.layout.dialog_tris);

        this.dialogHelper = dialogHelper;
        withAction = false;
        this.context = context;
        this.unitItem = unitItem;
        // actionListener is a field inherited from BaseDialog.
        this.actionListener = actionListener;

        // Must run after unitItem, context and dialogHelper are assigned, since init and its
        // listeners read them.
        init();
    }

    public ShutterDialog(Context context, DialogHelper dialogHelper, final UnitItem unitItem, final boolean withAction) {
        super(context, R.style.switchDialog);
        setContentView(R.layout.dialog_tris);

        this.dialogHelper = dialogHelper;
        this.withAction = withAction;
        this.context = context;
        this.unitItem = unitItem;

        init();
    }


    private void init() {
        // Kept for getDimmerTextMargin, which scales its margins by density.
        metrics = context.getResources().getDisplayMetrics();
        ImageView imageView = (ImageView) findViewById(R.id.switchIconImageButton);

        imageView.setImageResource(Globals.getDrawableResourceID(context, unitItem.iconIndex, true));

        // NOTE. UpState, not Down State
        final ImageButton max = (ImageButton) findViewById(R.id.maxImageButton);
        max.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value is written before dispatch so the listener or broadcast carries the
                // new level.
                unitItem.value = 100;
                if (actionListener != null) {
                    actionListener.onAction(unitItem);
                } else if (withAction) {
                    Intent msgIntent = new Intent("norrizo-local-broadcast-messages");
                    msgIntent.putExtra("sb-source", NOTIFICATION_ID);
                    msgIntent.putExtra("sb-param", unitItem);
                    LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(msgIntent);
                }
                // The dialog hides even when neither delivery path is set.
                dialogHelper.hideDialog();
            }
        });

        final ImageButton off = (ImageButton) findViewById(R.id.minImageButton);
        // NOTE. UpState, not Down State
        off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unitItem.value = 0;
                if (actionListener != null) {
                    actionListener.onAction(unitItem);
                } else if (withAction) {
                    Intent msgIntent = new Intent("norrizo-local-broadcast-messages");
                    msgIntent.putExtra("sb-source", NOTIFICATION_ID);
                    msgIntent.putExtra("sb-param", unitItem);
                    LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(msgIntent);
                }
                dialogHelper.hideDialog();
            }
        });

        // Highlights min or max to match the value the dialog opened with.
        handleButtons(unitItem.value, max, off);


        TextView unitName = (TextView) findViewById(R.id.unitName);
        unitName.setText(unitItem.name);
        TextView unitLocation = (TextView) findViewById(R.id.unitLocation);
        unitLocation.setText(unitItem.zoneName);

        ImageButton close = (ImageButton) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogHelper.hideDialog();
            }
        });

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The bar is inverted, with progress = 100 - value; a value of 30 shows progress 70, and
        // the label below reads "70%", showing progress rather than value.
        int progress = valueToProgress(unitItem.value);
        seekBar.setProgress(progress);
        final TextView seekBarValue = (TextView) findViewById(R.id.dimmerValue);
        seekBarValue.setText(String.valueOf(progress) + "%");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progressToValue(progress);

                seekBarValue.setText(String.valueOf(progress) + "%");

                // While dragging, only the button highlight follows; e.g. progress 0 means value
                // 100 and selects max. The item is not written until release.
                handleButtons(value, max, off);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Commits on release by converting the final progress, writing it to the item,
            // dispatching it and hiding the dialog.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int value = progressToValue(progress);

                unitItem.value = value;
                if (actionListener != null) {
                    actionListener.onAction(unitItem);
                } else if (withAction) {
                    Intent msgIntent = new Intent("norrizo-local-broadcast-messages");
                    msgIntent.putExtra("sb-source", NOTIFICATION_ID);
                    msgIntent.putExtra("sb-param", unitItem);
                    LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(msgIntent);
                }
                dialogHelper.hideDialog();

            }
        });

    }

    /**
     * Maps progress linearly to a pixel margin from 300dp at 0 down to 50dp at 100; e.g. density 2
     * and progress 50 gives step 500/100 = 5, then 580 - 250 + 20 = 350.
     */
    private int getDimmerTextMargin(int progress) {
        double minMargin = 40.0F * metrics.density;
        double maxMargin = 290.0F * metrics.density;
        double interval = maxMargin - minMargin;
        double step = interval / 100.0;
        double margin = maxMargin - progress * step + 10.0F * metrics.density;
        // The conversion truncates toward zero.
        return (int) ((Double) margin).intValue();
    }

    /**
     * Replaces the view's layout params with new wrap_content params, so any earlier rules or
     * margins are dropped and only the top margin remains.
     */
    private void setMarginsTextView(TextView view, int top) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, top, 0, 0);

        view.setLayoutParams(params);
    }

    /**
     * At most one button is selected: 0 selects min, 100 selects max, and any value in between
     * clears both.
     */
    private void handleButtons(int value, ImageButton max, ImageButton off) {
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
     * Returns the last value written by a button tap or a seek-bar release.
     */
    public int getState() {
        return unitItem.value;
    }

    /**
     * The inversion is its own inverse, so both conversions share this formula; progress 0..100
     * maps to value 100..0.
     */
    private int progressToValue(int progress) {
        return 100 - progress;
    }

    private int valueToProgress(int value) {
        return 100 - value;
    }
}
