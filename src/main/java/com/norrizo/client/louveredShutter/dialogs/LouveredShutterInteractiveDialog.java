/*
 * Controls a louvered shutter in real time through a LouveredShutterInteractive and its unit item.
 * Each action changes the model, which rewrites the unit item's value, and
 * UnitItemService.updateUnitItem then sends it. The louver buttons send a step command, the max
 * and min buttons send and close, and the seek bar sends only when the drag ends. updateShutter
 * mirrors the model into the buttons and the inverted seek bar.
 */
package com.norrizo.client.louveredShutter.dialogs;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.dialogs.BaseDialog;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.louveredShutter.LouveredShutterInteractive;
import com.norrizo.client.unitItem.UnitItemService;
import com.norrizo.data.UnitItem;

public class LouveredShutterInteractiveDialog extends BaseDialog {
    private UnitItem unitItem;
    private LouveredShutterInteractive louveredShutter;
    private ImageButton louveredUpAngleButton, louveredDownAngleButton, shutterMaxValueButton, shutterMinValueButton;
    private SeekBar seekBar;
    private DialogHelper dialogHelper;
    private TextView seekBarValue;
    private Context context;

    public LouveredShutterInteractiveDialog(Context context, DialogHelper dialogHelper, LouveredShutterInteractive louveredShutter) {
        super(context, R.style.switchDialog);

        this.unitItem = louveredShutter.getUnitItem();
        this.louveredShutter = louveredShutter;

        setContentView(R.layout.dialog_louvered_shutter);

        this.dialogHelper = dialogHelper;
        this.context = context;

        init();
    }

    private void updateShutter() {
        int shutterPercentage = louveredShutter.getShutterPercentage();

        // Only the exact ends light a button: 0 selects min, 100 selects max, and anything between
        // clears both.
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

        // The bar runs opposite to the percentage, so 30% gives progress 70. The label shows that
        // progress value, "70%", not the stored percentage.
        int tempShutterLevel = valueToProgress(shutterPercentage);

        seekBar.setProgress(tempShutterLevel);
        seekBarValue.setText(String.valueOf(tempShutterLevel) + "%");
    }

    private void updateView() {
        ((ImageView) findViewById(R.id.switchIconImageButton)).setImageResource(Globals.getDrawableResourceID(context, unitItem.iconIndex, true));
        ((TextView) findViewById(R.id.unitName)).setText(unitItem.name);
        ((TextView) findViewById(R.id.unitLocation)).setText(unitItem.zoneName);

        updateShutter();
    }

    private void setupInteractiveEvents() {
        louveredUpAngleButton.setOnClickListener(view -> {
            // Writes a step code into the unit item value without changing the stored shutter
            // percentage, then sends it. The dialog's controls are not redrawn.
            louveredShutter.incrementLouvered(true);
            UnitItemService.updateUnitItem(unitItem);
        });

        louveredDownAngleButton.setOnClickListener(view -> {
            louveredShutter.incrementLouvered(false);
            UnitItemService.updateUnitItem(unitItem);
        });

        ((ImageButton) findViewById(R.id.close)).setOnClickListener(view -> {
            dialogHelper.hideDialog();
        });

        shutterMaxValueButton.setOnClickListener(view -> {
            // Both end buttons send at once and then close the dialog, unlike the seek bar, which
            // waits for release.
            louveredShutter.setShutterPercentage(100);
            UnitItemService.updateUnitItem(unitItem);

            dialogHelper.hideDialog();
        });

        shutterMinValueButton.setOnClickListener(view -> {
            louveredShutter.setShutterPercentage(0);
            UnitItemService.updateUnitItem(unitItem);

            dialogHelper.hideDialog();
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, the model and the unit item value follow the bar but nothing is
                // sent. Progress 70 converts back to 30%.
                int tempShutterLevel = progressToValue(progress);
                louveredShutter.setShutterPercentage(tempShutterLevel);
                updateShutter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int tempShutterLevel = progressToValue(seekBar.getProgress());
                louveredShutter.setShutterPercentage(tempShutterLevel);
                // The release is the only point where the bar's position is sent.
                UnitItemService.updateUnitItem(unitItem);
                updateShutter();
            }
        });

    }

    private void init() {
        louveredUpAngleButton = (ImageButton) findViewById(R.id.louveredUp);
        louveredDownAngleButton = (ImageButton) findViewById(R.id.louveredDown);
        shutterMaxValueButton = (ImageButton) findViewById(R.id.shutterMaxValueButton);
        shutterMinValueButton = (ImageButton) findViewById(R.id.shutterMinValueButton);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBarValue = (TextView) findViewById(R.id.shutterValue);
        // updateView sets the bar's progress before setupInteractiveEvents attaches its listener.
        // Because of this order, the first fill does not run onProgressChanged and does not write
        // into the unit item.
        updateView();
        setupInteractiveEvents();
    }

    public int getState() {
        // Returns the raw unit item value. After a louver press this holds a step code in its
        // upper byte rather than the 0xFF00 form.
        return unitItem.value;
    }

    private int progressToValue(int progress) {
        // 100 - progress is its own inverse, so this and valueToProgress agree: 0 and 100 swap, 25
        // and 75 swap.
        return 100 - progress;
    }

    private int valueToProgress(int value) {
        return 100 - value;
    }
}
