package com.norrizo.client.wizards.model;

import com.norrizo.client.R;

/**
 * One configuration offered for a paired unit: its name, hint, help text and icon.
 */
public class SwitchType {

    /** Type icons, indexed by iconIndex (0 standard, 1 scenario, 2 timed, 4 dimmer, 5 shutter, 7 thermostat). */
    public static int[] TypeIconsSource = {
            R.drawable.type_standard,
            R.drawable.type_scenario,
            R.drawable.type_timed,
            R.drawable.type_standard,
            R.drawable.type_dimmer,
            R.drawable.type_shutter,
            R.drawable.type_standard,
            R.drawable.type_thermostat
    };

    public String name;
    public String hint;
    public int iconIndex;
    public int typeIndex;
    public String help;

    public SwitchType(String name, String hint, int iconIndex, int typeIndex, String help) {
        this.name = name;
        this.hint = hint;
        this.iconIndex = iconIndex;
        this.typeIndex = typeIndex;
        this.help = help;
    }
}
