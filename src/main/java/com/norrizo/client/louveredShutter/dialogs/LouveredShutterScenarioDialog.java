/*
 * Edits a LouveredShutterScenario's louver and shutter settings, sending nothing until OK is
 * pressed. Buttons and the seek bar change the model, whose setters repack both percentages into
 * the shared unit item value. updateLouvered and updateShutter then redraw the controls from the
 * model. OK hands the unit item to the action listener if one is set, and otherwise broadcasts it
 * locally. Close only hides the dialog, leaving any edits already written into the unit item.
 */
package com.norrizo.client.louveredShutter.dialogs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.dialogs.BaseDialog;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.louveredShutter.LouveredShutterScenario;
import com.norrizo.data.UnitItem;

public class LouveredShutterScenarioDialog extends BaseDialog {
    private UnitItem unitItem;
    private LouveredShutterScenario louveredShutter;
    private ImageButton louveredUpAngleButton;
    private ImageView louvered1, louvered2, louvered3;
    private ImageButton louveredDownAngleButton, shutterMaxValueButton, shutterMinValueButton;
    private SeekBar seekBar;
    private Button okButton;
    private TextView seekBarValue, louveredValue;
    private DialogHelper dialogHelper;
    private DisplayMetrics metrics;
    private Context context;

    public LouveredShutterScenarioDialog(Context context, DialogHelper dialogHelper, LouveredShutterScenario louveredShutter, BaseDialog.ActionListener actionListener) {
        this(context, dialogHelper, louveredShutter);
        // The listener is assigned after init has wired the OK button. This still takes effect
        // because the click handler reads actionListener at click time.
        this.actionListener = actionListener;
    }

    public LouveredShutterScenarioDialog(Context context, DialogHelper dialogHelper, LouveredShutterScenario louveredShutter) {
        super(context, R.style.switchDialog);
        this.louveredShutter = louveredShutter;
        this.unitItem = louveredShutter.getUnitItem();

        setContentView(R.layout.dialog_louvered_shutter_scenario);

        this.dialogHelper = dialogHelper;
        this.context = context;

        init();
    }

    private float transformLouveredPercentageToAngle(float angle) {
        // Maps 0..100 linearly onto -80..80 degrees: 0 gives -80, 50 gives 0 and 100 gives 80.
        return 1.6f * angle + 10 - 90;
    }

    private void updateLouvered(float currentAngle) {
        float fromAngle = transformLouveredPercentageToAngle(currentAngle);
        float toAngle = transformLouveredPercentageToAngle(louveredShutter.getLouveredPercentage());

        // The up button is marked at the 0 limit and the down button at the 100 limit. At those
        // limits, further presses in that direction leave the value unchanged because
        // incrementLouveredPercentage clamps.
        if (louveredShutter.getLouveredPercentage() == 0) {
            louveredUpAngleButton.setSelected(true);
        } else {
            louveredUpAngleButton.setSelected(false);
        }

        if (louveredShutter.getLouveredPercentage() == 100) {
            louveredDownAngleButton.setSelected(true);
        } else {
            louveredDownAngleButton.setSelected(false);
        }

        // All three louver images get the same rotation, taken from the model's current
        // percentage. For example, 30% rotates each by 1.6 * 30 + 10 - 90 = -32 degrees.
        louvered1.setRotation(toAngle);
        louvered2.setRotation(toAngle);
        louvered3.setRotation(toAngle);
        louveredValue.setText(String.valueOf(louveredShutter.getLouveredPercentage()) + "%");
    }

    private void updateShutter() {
        int shutterPercentage = louveredShutter.getShutterPercentage();

        // Only the exact ends light a button. Values strictly between 0 and 100 clear both.
        if (shutterPercentage == 0) {
            shutterMinValueButton.setSelected(true);
            shutterMaxValueButton.setSelected(false);
        } else if (shutterPercentage == 100) {
            shutterMinValueButton.setSelected(false);
            shutterMaxValueButton.setSelected(true);
        } else {
            shutterMinValueButton.setSelected(false);
            shutterMaxValueButton.setSelected(false);
        }

        // The bar is inverted, so shutter 30 shows progress 70 and the label reads "70%".
        int tempShutterLevel = valueToProgress(shutterPercentage);

        seekBar.setProgress(tempShutterLevel);
        seekBarValue.setText(String.valueOf(tempShutterLevel) + "%");
    }

    private void updateView() {
        ((ImageView) findViewById(R.id.switchIconImageButton)).setImageResource(Globals.getDrawableResourceID(context, unitItem.iconIndex, true));
        ((TextView) findViewById(R.id.unitName)).setText(unitItem.name);
        ((TextView) findViewById(R.id.unitLocation)).setText(unitItem.zoneName);

        updateShutter();
        updateLouvered(louveredShutter.getLouveredPercentage());
    }

    private void setupInteractiveEvents() {
        louveredUpAngleButton.setOnClickListener(view -> {
            // Captures the percentage before the change. Each press then moves it by 10 with
            // clamping, so 5 becomes 0 and 0 stays 0.
            float currentAngle = louveredShutter.getLouveredPercentage();
            louveredShutter.incrementLouveredPercentage(-10);

            updateLouvered(currentAngle);
        });

        louveredDownAngleButton.setOnClickListener(view -> {
            float currentAngle = louveredShutter.getLouveredPercentage();
            louveredShutter.incrementLouveredPercentage(10);

            updateLouvered(currentAngle);
        });

        ((ImageButton) findViewById(R.id.close)).setOnClickListener(view -> {
            dialogHelper.hideDialog();
        });

        // These buttons only update the model, the unit item value and the view. The dialog stays
        // open and nothing is sent until OK.
        shutterMaxValueButton.setOnClickListener(view -> {
            louveredShutter.setShutterPercentage(100);
            updateShutter();
        });

        shutterMinValueButton.setOnClickListener(view -> {
            louveredShutter.setShutterPercentage(0);
            updateShutter();
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change rewrites the unit item value through the model. Progress 70 stores
                // a shutter of 30.
                int tempShutterLevel = progressToValue(progress);
                louveredShutter.setShutterPercentage(tempShutterLevel);
                updateShutter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Repeats the same update with the final position. As elsewhere in this dialog,
                // nothing is sent here.
                int tempShutterLevel = progressToValue(seekBar.getProgress());
                louveredShutter.setShutterPercentage(tempShutterLevel);
                updateShutter();
            }
        });

        okButton = (Button) findViewById(R.id.louveredShutterOkButton);
        okButton.setOnClickListener(view -> {
            // Either path carries the already edited unit item, and the dialog hides afterwards in
            // both cases. Receivers of the local broadcast find the item under the "sb-param"
            // extra.
            if (actionListener != null) {
                actionListener.onAction(unitItem);
            } else {
                Intent intent = new Intent("norrizo-local-broadcast-messages");
                intent.putExtra("sb-source", "ShutterDialog");
                intent.putExtra("sb-param", unitItem);
                LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
            }

            dialogHelper.hideDialog();
        });

    }

    private void init() {
        louveredUpAngleButton = (ImageButton) findViewById(R.id.louveredUp);
        louveredDownAngleButton = (ImageButton) findViewById(R.id.louveredDown);
        louvered1 = (ImageView) findViewById(R.id.louvered_1);
        louvered2 = (ImageView) findViewById(R.id.louvered_2);
        louvered3 = (ImageView) findViewById(R.id.louvered_3);
        metrics = context.getResources().getDisplayMetrics();
        shutterMaxValueButton = (ImageButton) findViewById(R.id.shutterMaxValueButton);
        shutterMinValueButton = (ImageButton) findViewById(R.id.shutterMinValueButton);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBarValue = (TextView) findViewById(R.id.shutterValue);
        louveredValue = (TextView) findViewById(R.id.louveredValue);
        // Views are filled before listeners are attached, so setting the initial progress does not
        // call onProgressChanged or touch the model.
        updateView();
        setupInteractiveEvents();
    }

    private int progressToValue(int progress) {
        // 100 - progress is its own inverse, matching valueToProgress: progress 0 means a shutter
        // of 100, and progress 100 means 0.
        return 100 - progress;
    }

    private int valueToProgress(int value) {
        return 100 - value;
    }
}
