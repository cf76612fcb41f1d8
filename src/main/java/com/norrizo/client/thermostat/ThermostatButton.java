/*
 * Fills a list row's thermostat views from a UnitItem's packed value. It decodes the value with a
 * Thermostat, writes the set and room temperatures into two text views, and picks the button
 * image, the icon background and an off-state text colour by mode and power state. The row's
 * custom content is then shown in place of the generic unit icon.
 */
package com.norrizo.client.thermostat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrizo.client.R;
import com.norrizo.data.UnitItem;

public class ThermostatButton {

    /**
     * With forceOff the row is drawn as off whatever power bit is stored.
     */
    public void customizeButton(View rowView, UnitItem unitItemOrig, boolean forceOff) {
        // Only the value is copied into a fresh UnitItem because Thermostat setters such as
        // setTurnedOn write back into their UnitItem; this keeps the caller's item unchanged when
        // forceOff is applied.
        UnitItem unitItem = new UnitItem();
        unitItem.value = unitItemOrig.value;

        ImageView unitItemValueImage = rowView.findViewById(R.id.unitItemValueImage);
        ImageView unitItemIcon = rowView.findViewById(R.id.unitItemIcon);
        View customContent = rowView.findViewById(R.id.customContent);
        View thermoIcon = rowView.findViewById(R.id.thermoIcon);
        TextView tempText = rowView.findViewById(R.id.tempText);
        TextView btnText = rowView.findViewById(R.id.roomTempText);

        Thermostat thermostat = new Thermostat(unitItem);
        if (forceOff) {
            thermostat.setTurnedOn(false);
        }

        // Fan mode has no set point, so the large text shows the room temperature and the second
        // line is cleared.
        if (thermostat.getMode() == Thermostat.Mode.FAN) {
            // The int cast truncates, e.g. 22.5 shows as 22°.
            tempText.setText((int) thermostat.getRoomTemperature() + "°");
            btnText.setText("");
        } else {
            tempText.setText((int) thermostat.getTemperature() + "°");
            btnText.setText((int) thermostat.getRoomTemperature() + "°");
        }

        Context context = rowView.getContext();

        // White is the on-state default; each mode branch below replaces it with its own colour
        // only when the thermostat is off.
        tempText.setTextColor(context.getResources().getColor(R.color.white));
        btnText.setTextColor(context.getResources().getColor(R.color.white));

        // Mode.fromVal yields only COOL, HEAT or FAN, so exactly one of these branches runs.
        if (thermostat.getMode() == Thermostat.Mode.COOL) {
            unitItemValueImage.setImageResource(thermostat.isTurnedOn() ? R.drawable.thermostat_cold_button_on : R.drawable.thermostat_cold_button_off);
            thermoIcon.setBackgroundResource(thermostat.isTurnedOn() ? R.drawable.cool_pressed_copy : R.drawable.cool_pressed_copy_1);

            if (!thermostat.isTurnedOn()) {
                tempText.setTextColor(context.getResources().getColor(R.color.blue));
                btnText.setTextColor(context.getResources().getColor(R.color.blue));
            }
        } else if (thermostat.getMode() == Thermostat.Mode.HEAT) {
            unitItemValueImage.setImageResource(thermostat.isTurnedOn() ? R.drawable.thermostat_heat_button_on : R.drawable.thermostat_heat_button_off);
            thermoIcon.setBackgroundResource(thermostat.isTurnedOn() ? R.drawable.heat_pressed_copy_2 : R.drawable.heat_pressed_copy);

            if (!thermostat.isTurnedOn()) {
                tempText.setTextColor(context.getResources().getColor(R.color.heat_orange));
                btnText.setTextColor(context.getResources().getColor(R.color.heat_orange));
            }
        } else if (thermostat.getMode() == Thermostat.Mode.FAN) {
            unitItemValueImage.setImageResource(thermostat.isTurnedOn() ? R.drawable.thermostat_fan_button_on : R.drawable.thermostat_fan_button_off);
            thermoIcon.setBackgroundResource(thermostat.isTurnedOn() ? R.drawable.fan_pressed_copy_2 : R.drawable.fan_pressed_copy);

            if (!thermostat.isTurnedOn()) {
                tempText.setTextColor(context.getResources().getColor(R.color.grey_text_header));
                btnText.setTextColor(context.getResources().getColor(R.color.grey_text_header));
            }
        }

        // Makes the thermostat content visible and hides the plain unit icon.
        customContent.setVisibility(View.VISIBLE);
        unitItemIcon.setVisibility(View.GONE);
    }
}
