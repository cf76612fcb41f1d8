package com.norrizo.client.wizards.model;

import android.content.Context;

import com.norrizo.client.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unit icons (drawables icons_on_N / icons_off_N, N = 1..Globals.ICONS_NUMBER) and the groups they are
 * offered in. "All" is ordered by iconIndex, so icon N is SWITCH_ICONS_DICTIONARY.get("All").get(N - 1).
 */
public class SwitchIcon {

    public static final String ALL_GROUP = "All";
    public static final String STANDARD_GROUP = "Standard";
    public static final String SCENARIO_GROUP = "Scenario";

    public static Map<String, List<SwitchIcon>> SWITCH_ICONS_DICTIONARY = new HashMap<>();

    public int iconIndex;
    public int imageON;
    public int imageOFF;

    public SwitchIcon(int iconIndex, int imageON, int imageOFF) {
        this.iconIndex = iconIndex;
        this.imageON = imageON;
        this.imageOFF = imageOFF;
    }

    public static void init(Context context) {
        List<SwitchIcon> all = new ArrayList<>();
        for (int iconIndex = 1; iconIndex <= Globals.ICONS_NUMBER; iconIndex++) {
            all.add(new SwitchIcon(iconIndex,
                    context.getResources().getIdentifier("icons_on_" + iconIndex, "drawable", context.getPackageName()),
                    context.getResources().getIdentifier("icons_off_" + iconIndex, "drawable", context.getPackageName())));
        }

        SWITCH_ICONS_DICTIONARY.put(ALL_GROUP, all);
        SWITCH_ICONS_DICTIONARY.put(STANDARD_GROUP, all);
        SWITCH_ICONS_DICTIONARY.put(SCENARIO_GROUP, all);
    }

    /** Icons that already picture a socket, so no socket is drawn over them. */
    public static boolean isSinglePartSocketIcon(int iconIndex) {
        return iconIndex == 25 || iconIndex == 30;
    }
}
