package com.norrizo.client.wizards.model;

import com.norrizo.data.UnitItem;

/**
 * Picks the group of icons (a SwitchIcon.SWITCH_ICONS_DICTIONARY key) offered for a unit.
 */
public class SwitchIconGroupSelector {

    private UnitItem unitItem;

    public SwitchIconGroupSelector(UnitItem unitItem) {
        this.unitItem = unitItem;
    }

    public String getIconGroup() {
        if (unitItem.isScenario()) {
            return SwitchIcon.SCENARIO_GROUP;
        }
        return SwitchIcon.STANDARD_GROUP;
    }
}
