/*
 * Shows a full-screen dialog for one thermostat with three switchable panels: set temperature,
 * operating mode and fan power. Every redraw goes through updateView, which styles the power
 * button, highlights the active tab and shows exactly one panel chosen by displayType. Button and
 * arc handlers change the Thermostat object, persist it through saveItem when performAction is
 * set, and redraw the affected part. show must be used to open the dialog, because it builds the
 * views and attaches the handlers first, and dismissal reports the thermostat's unit item to the
 * listener.
 */
package com.norrizo.client.thermostat.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.marcinmoskala.arcseekbar.ArcSeekBar;
import com.norrizo.client.R;
import com.norrizo.client.dialogs.BaseDialog;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.client.unitItem.UnitItemService;
import com.norrizo.data.UnitItem;
import com.norrizo.utils.DelayedAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the thermostat dialog UI and logic
 */

public class ThermostatDialog extends BaseDialog {

    public enum DisplayType {
        TEMP, MODE, FAN
    }

    /**
     * When false, changes stay only on the Thermostat object and are never sent to
     * UnitItemService; the dismiss listener still receives the unit item.
     */
    private final boolean performAction;
    private final Thermostat thermostat;
    private ArcSeekBar arcSeekBar;
    /**
     * Selects which of the three panels updateView shows; mode and fan clicks reset it to TEMP
     * after a delay.
     */
    private DisplayType displayType = DisplayType.TEMP;
    private UnitItem unitItem;
    // display bar images
    private Map<Thermostat.Mode, Integer> modeUnselectedResourceMap = new HashMap<>();
    private Map<Thermostat.Mode, Integer> modeSelectedResourceMap = new HashMap<>();
    private Map<Thermostat.FanPower, Integer> fanPowerUnselectedResourceMap = new HashMap<>();
    private Map<Thermostat.FanPower, Integer> fanPowerSelectedResourceMap = new HashMap<>();
    private Map<Thermostat.Mode, Integer> displayBgResourceMap = new HashMap<>();
    private TextView halfDegree;
    private TextView setTemp;
    private DialogHelper dialogHelper;
    /**
     * Arc progress last set by code, so the arc listener can skip the change event caused by that
     * programmatic setProgress.
     */
    private int lastProgress = 0;
    private Context context;
    /**
     * Alpha given to the mode and fan buttons that are not the current choice; the current one
     * gets 1.
     */
    private float BUTTON_OPACITY = 0.4f;
    /**
     * When true, switching the thermostat off with the power button also hides the dialog.
     */
    private boolean closeOnTurnOff = true;
    private boolean showRoomTemperature = true;

    /**
     * Every Mode and FanPower value the thermostat can report must be a key in these maps, since
     * their int results are unboxed directly and a missing key would throw.
     */
    public ThermostatDialog(Context context, DialogHelper dialogHelper, Thermostat thermostat, boolean performAction, ActionListener actionListener) {
        super(context, R.style.thermostatDialog);

        this.performAction = performAction;
        this.actionListener = actionListener;

        // Setup images
        modeUnselectedResourceMap.put(Thermostat.Mode.COOL, R.drawable.cool_outline_1);
        modeUnselectedResourceMap.put(Thermostat.Mode.HEAT, R.drawable.heat_outline_1);
        modeUnselectedResourceMap.put(Thermostat.Mode.FAN, R.drawable.fan_outline_1);

        modeSelectedResourceMap.put(Thermostat.Mode.COOL, R.drawable.coo_full);
        modeSelectedResourceMap.put(Thermostat.Mode.HEAT, R.drawable.heat_full);
        modeSelectedResourceMap.put(Thermostat.Mode.FAN, R.drawable.fan_full);

        fanPowerUnselectedResourceMap.put(Thermostat.FanPower.AUTO, R.drawable.fan_auto);
        fanPowerUnselectedResourceMap.put(Thermostat.FanPower.LOW, R.drawable.fan_low);
        fanPowerUnselectedResourceMap.put(Thermostat.FanPower.MED, R.drawable.fan_med);
        fanPowerUnselectedResourceMap.put(Thermostat.FanPower.HIGH, R.drawable.fan_high);

        fanPowerSelectedResourceMap.put(Thermostat.FanPower.AUTO, R.drawable.fan_auto_pressed);
        fanPowerSelectedResourceMap.put(Thermostat.FanPower.LOW, R.drawable.fan_low_pressed);
        fanPowerSelectedResourceMap.put(Thermostat.FanPower.MED, R.drawable.fan_med_pressed);
        fanPowerSelectedResourceMap.put(Thermostat.FanPower.HIGH, R.drawable.fan_high_pressed);

        displayBgResourceMap.put(Thermostat.Mode.COOL, R.drawable.cool_bg);
        displayBgResourceMap.put(Thermostat.Mode.HEAT, R.drawable.heat_bg);
        displayBgResourceMap.put(Thermostat.Mode.FAN, R.drawable.fan_bg);

        this.thermostat = thermostat;
        this.dialogHelper = dialogHelper;
        this.unitItem = thermostat.getUnitItem();

        // The window is widened to full screen with a transparent background after the content is
        // set, so the layout draws its own backdrop.
        setContentView(R.layout.dialog_thermostat_new);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.dialogHelper = dialogHelper;
        this.context = context;


        // The listener gets the unit item on every dismissal, whether or not anything changed or
        // was saved.
        setOnDismissListener(dialog -> {
            if (actionListener != null) {
                actionListener.onAction(thermostat.getUnitItem());
            }
        });

        thermostat.setToEnableMode();
    }

    @Override
    public void show() {
        // init runs before the dialog appears, so values set through the setters must be in place
        // before show is called.
        init();
        super.show();
    }

    /**
     * Returns this so it can be chained before show.
     */
    public ThermostatDialog setShowRoomTemperature(boolean showRoomTemperature) {
        this.showRoomTemperature = showRoomTemperature;
        return this;
    }

    public void setCloseOnTurnOff(boolean closeOnTurnOff) {
        this.closeOnTurnOff = closeOnTurnOff;
    }

    private void updateControlButtons() {

        ImageView tempBarIcon = findViewById(R.id.tempBarIcon);
        ImageView modeBarIcon = findViewById(R.id.modeBarIcon);
        ImageView fanBarIcon = findViewById(R.id.fanBarIcon);

        // All three icons are reset to their unselected image first, so only the active tab ends
        // up highlighted.
        tempBarIcon.setBackgroundResource(R.drawable.temp_outline);
        modeBarIcon.setBackgroundResource(modeUnselectedResourceMap.get(thermostat.getMode()));
        fanBarIcon.setBackgroundResource(fanPowerUnselectedResourceMap.get(thermostat.getFan()));

        if (displayType == DisplayType.TEMP) {
            tempBarIcon.setBackgroundResource(R.drawable.temp_full);
        } else if (displayType == DisplayType.MODE) {
            modeBarIcon.setBackgroundResource(modeSelectedResourceMap.get(thermostat.getMode()));
        } else {
            fanBarIcon.setBackgroundResource(fanPowerSelectedResourceMap.get(thermostat.getFan()));
        }

    }

    /**
     * Clicking the tab that is already open does nothing; any other tab redraws the whole view
     * with a fade-in.
     */
    void registerControlButtonInteractiveButtons(View view, DisplayType displayType) {
        view.setOnClickListener((View v) -> {
            if (this.displayType == displayType) {
                return;
            }
            this.displayType = displayType;
            updateView(true);
        });
    }

    private void buildTemperatureDisplay(boolean animate) {

        findViewById(R.id.dialog_temp_display).setVisibility(View.VISIBLE);

        TextView tempUnits = findViewById(R.id.tempUnits);
        // In FAN mode there is no setpoint, so the room reading moves to its own view and the arc,
        // step buttons and setpoint text are hidden instead.
        TextView roomTemp = thermostat.getMode() == Thermostat.Mode.FAN ? findViewById(R.id.roomTempFanMode) : findViewById(R.id.roomTemp);

        if (showRoomTemperature) {
            // The room temperature is truncated, not rounded: 22.7 shows as 22.
            roomTemp.setText(Html.fromHtml(context.getString(R.string.room) + " <b>" + (int) thermostat.getRoomTemperature() + "&#730;" + "</b>"));
        } else {
            roomTemp.setVisibility(View.GONE);
        }

        tempUnits.setText(thermostat.isCelsius() ? "℃" : "℉");

        int mainVisibilty = thermostat.getMode() == Thermostat.Mode.FAN ? View.INVISIBLE : View.VISIBLE;
        int roomTempVisibility = thermostat.getMode() == Thermostat.Mode.FAN ? View.VISIBLE : View.INVISIBLE;

        findViewById(R.id.tempArc).setVisibility(mainVisibilty);
        findViewById(R.id.decTemp).setVisibility(mainVisibilty);
        findViewById(R.id.incrTemp).setVisibility(mainVisibilty);
        findViewById(R.id.setTemp).setVisibility(mainVisibilty);
        findViewById(R.id.tempUnits).setVisibility(mainVisibilty);
        findViewById(R.id.halfDegree).setVisibility(mainVisibilty);

        // Hiding the room reading overrides the mode-based visibility in both views.
        findViewById(R.id.roomTemp).setVisibility(showRoomTemperature ? mainVisibilty : View.GONE);
        findViewById(R.id.roomTempFanMode).setVisibility(showRoomTemperature ? roomTempVisibility : View.GONE);

        updateTemperature();

        // Only the panel container fades in, over 500 ms.
        if (animate) {
            AnimationSet animation = new AnimationSet(true);
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            animation.addAnimation(fadeIn);

            findViewById(R.id.dialog_temp_display).setAnimation(animation);
        }
    }

    /**
     * Shows the setpoint and moves the arc; called on every step button, arc change and
     * temperature panel build.
     */
    private void updateTemperature() {

        // The Fan mode has no temperature
        if (thermostat.getMode() == Thermostat.Mode.FAN) {
            return;
        }

        // apply temperature
        setTemp = findViewById(R.id.setTemp);

        float temp = thermostat.getTemperature();

        // Whole degrees are shown by truncation, and a half is marked separately below.
        setTemp.setText("" + (int) temp);
        halfDegree = findViewById(R.id.halfDegree);
        halfDegree.setVisibility(View.GONE);
        // Detects a .5 fraction in Celsius: 21.5 gives 21 and (int) 22.0 = 22, which differ, so
        // the half mark shows; 21.4 gives 21 and 21 and stays hidden.
        if (thermostat.isCelsius() && (int) temp != (int) (temp + 0.5f)) {
            halfDegree.setVisibility(View.VISIBLE);
        }

        arcSeekBar = findViewById(R.id.tempArc);
        // Progress is written only when it differs, and lastProgress is updated first so the
        // resulting listener call is ignored rather than feeding the value back into the
        // thermostat.
        if ((int) thermostat.getTemperatureAsPercentage() != arcSeekBar.getProgress()) {
            lastProgress = (int) thermostat.getTemperatureAsPercentage();
            arcSeekBar.setProgress(lastProgress);
        }
    }

    private void buildModeDisplay(boolean animate) {

        findViewById(R.id.dialog_mode_display).setVisibility(View.VISIBLE);
        findViewById(R.id.cool_button).setAlpha(thermostat.getMode() == Thermostat.Mode.COOL ? 1 : BUTTON_OPACITY);
        findViewById(R.id.heat_button).setAlpha(thermostat.getMode() == Thermostat.Mode.HEAT ? 1 : BUTTON_OPACITY);
        findViewById(R.id.fanButton).setAlpha(thermostat.getMode() == Thermostat.Mode.FAN ? 1 : BUTTON_OPACITY);

        // Modes not enabled on the thermostat are removed from the layout entirely.
        findViewById(R.id.cool_button).setVisibility(thermostat.isEnableCool() ? View.VISIBLE : View.GONE);
        findViewById(R.id.heat_button).setVisibility(thermostat.isEnableHeat() ? View.VISIBLE : View.GONE);
        findViewById(R.id.fanButton).setVisibility(thermostat.isEnableFan() ? View.VISIBLE : View.GONE);

        if (animate) {
            AnimationSet animation = new AnimationSet(true);
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            animation.addAnimation(fadeIn);

            findViewById(R.id.dialog_mode_display).setAnimation(animation);
        }
    }

    private void buildFanDisplay(boolean animate) {


        findViewById(R.id.dialog_fan_display).setVisibility(View.VISIBLE);
        findViewById(R.id.autoFanButton).setAlpha(thermostat.getFan() == Thermostat.FanPower.AUTO ? 1 : BUTTON_OPACITY);
        findViewById(R.id.lowFanButton).setAlpha(thermostat.getFan() == Thermostat.FanPower.LOW ? 1 : BUTTON_OPACITY);
        findViewById(R.id.medFanButton).setAlpha(thermostat.getFan() == Thermostat.FanPower.MED ? 1 : BUTTON_OPACITY);
        findViewById(R.id.highFanButton).setAlpha(thermostat.getFan() == Thermostat.FanPower.HIGH ? 1 : BUTTON_OPACITY);

        if (animate) {
            AnimationSet animation = new AnimationSet(true);
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            animation.addAnimation(fadeIn);

            findViewById(R.id.dialog_fan_display).setAnimation(animation);
        }
    }

    /**
     * Picking the current fan power is ignored; otherwise the choice is saved and the fan panel
     * redrawn without animation so the new selection is visible.
     */
    private void registerFanButton(View button, Thermostat.FanPower fan) {
        button.setOnClickListener((View view) -> {
            if (thermostat.getFan() == fan) {
                return;
            }

            thermostat.setFan(fan);
            saveItem();

            buildFanDisplay(false);

            // After 500 ms the dialog returns to the temperature panel; the Handler posts to the
            // looper of the thread that ran the click.
            new Handler().postDelayed(() -> {
                displayType = DisplayType.TEMP;
                updateView(true);
            }, 500);

        });
    }

    private void saveItem() {

        if (performAction) {
            UnitItemService.updateUnitItem(thermostat.getUnitItem());
        }
    }

    /**
     * Same flow as the fan buttons: a repeated choice is ignored, otherwise the mode is saved, the
     * panel redrawn, and the temperature panel restored after 500 ms.
     */
    private void registerModeButton(View button, Thermostat.Mode mode) {
        button.setOnClickListener((View view) -> {
            if (thermostat.getMode() == mode) {
                return;
            }

            thermostat.setMode(mode);
            saveItem();
            buildModeDisplay(false);

            new Handler().postDelayed(() -> {
                displayType = DisplayType.TEMP;
                updateView(true);
            }, 500);
        });
    }

    /**
     * unitItem was taken from the thermostat at construction, so the name and zone come from that
     * instance.
     */
    private void updateView(boolean animate) {
        ((TextView) findViewById(R.id.unitName)).setText(unitItem.name);
        ((TextView) findViewById(R.id.unitLocation)).setText(unitItem.zoneName);

        TextView turnOff = findViewById(R.id.turnOffButtonText);
        ImageView turnOffCover = findViewById(R.id.turnOffCover);

        // When the thermostat is off the cover image is shown over the display and the button
        // offers turning it on.
        if (thermostat.isTurnedOn()) {
            turnOff.setTextColor(context.getResources().getColor(R.color.redorange));
            turnOff.setText(context.getString(R.string.turn_off1));
            turnOff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.off, 0, 0, 0);

            turnOffCover.setVisibility(View.GONE);
        } else {
            turnOff.setTextColor(context.getResources().getColor(R.color.fern));
            turnOff.setText(context.getString(R.string.turn_on));
            turnOff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.on, 0, 0, 0);

            turnOffCover.setVisibility(View.VISIBLE);
        }

        updateControlButtons();

        // All panels are hidden before one is shown, so switching tabs never leaves two visible.
        findViewById(R.id.dialog_fan_display).setVisibility(View.GONE);
        findViewById(R.id.dialog_temp_display).setVisibility(View.GONE);
        findViewById(R.id.dialog_mode_display).setVisibility(View.GONE);

        // Display background follows the current mode, independent of which panel is open.
        findViewById(R.id.displayContainer).setBackgroundResource(displayBgResourceMap.get(thermostat.getMode()));

        if (displayType == DisplayType.TEMP) {
            buildTemperatureDisplay(animate);
        } else if (displayType == DisplayType.MODE) {
            buildModeDisplay(animate);
        } else if (displayType == DisplayType.FAN) {
            buildFanDisplay(animate);
        }
    }

    /**
     * Handle the interactive elements events
     */
    private void setupInteractiveEvents() {

        setTemp = findViewById(R.id.setTemp);
        halfDegree = findViewById(R.id.halfDegree);
        arcSeekBar = findViewById(R.id.tempArc);

        // Tabs
        registerControlButtonInteractiveButtons(findViewById(R.id.tempBarButton), DisplayType.TEMP);
        registerControlButtonInteractiveButtons(findViewById(R.id.modeBarButton), DisplayType.MODE);
        registerControlButtonInteractiveButtons(findViewById(R.id.fanBarButton), DisplayType.FAN);

        registerFanButton(findViewById(R.id.autoFanButton), Thermostat.FanPower.AUTO);
        registerFanButton(findViewById(R.id.lowFanButton), Thermostat.FanPower.LOW);
        registerFanButton(findViewById(R.id.medFanButton), Thermostat.FanPower.MED);
        registerFanButton(findViewById(R.id.highFanButton), Thermostat.FanPower.HIGH);

        registerModeButton(findViewById(R.id.cool_button), Thermostat.Mode.COOL);
        registerModeButton(findViewById(R.id.heat_button), Thermostat.Mode.HEAT);
        registerModeButton(findViewById(R.id.fanButton), Thermostat.Mode.FAN);

        // Step buttons save at once on each click, unlike the arc, which saves through the delayed
        // action.
        findViewById(R.id.incrTemp).setOnClickListener((View view) -> {
            thermostat.increaseTemperature();
            saveItem();
            updateTemperature();
        });

        findViewById(R.id.decTemp).setOnClickListener((View view) -> {
            thermostat.decreaseTemperature();
            saveItem();
            updateTemperature();
        });

        findViewById(R.id.turnOffButton).setOnClickListener((View view) -> {

            // The power button toggles, saves, then redraws without animation; hiding only follows
            // a switch to off.
            thermostat.setTurnedOn(!thermostat.isTurnedOn());
            saveItem();

            updateView(false);
            if (closeOnTurnOff && !thermostat.isTurnedOn()) {
                dialogHelper.hideDialog();
            }
        });

        ArcSeekBar tempArc = findViewById(R.id.tempArc);
        // The delayed action is set up with a 500 value and a callback that stops it and saves;
        // the arc listener starts it on each change instead of saving directly.
        DelayedAction action = new DelayedAction();
        action.init(() -> {
            action.stop();
            saveItem();
        }, 500);

        tempArc.setOnProgressChangedListener(p -> {
            // Equal to lastProgress means the event came from updateTemperature's own setProgress.
            if (p == lastProgress) {
                return;
            }
            thermostat.setTemperatureFromPercentage(p);
            updateTemperature();
            action.start();
        });

        // Closing stops any pending delayed save and saves right away so the latest arc setpoint
        // is persisted before the dialog hides.
        findViewById(R.id.close).setOnClickListener(v -> {
            action.stop();
            saveItem();
            dialogHelper.hideDialog();
        });
    }


    /**
     * updateView runs before the handlers are attached, so the arc's initial progress and
     * lastProgress are already set when its listener is registered.
     */
    private void init() {
        updateView(true);
        setupInteractiveEvents();
    }

    /**
     * Returns the value field of the unit item captured at construction.
     */
    public int getState() {
        return unitItem.value;
    }
}
