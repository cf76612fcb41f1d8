/*
 * Callback for a zone's move buttons, given the zone and a scene flag.
 */
package com.norrizo.client;

import com.norrizo.data.NorriZoZone;

public interface OnMoveZoneButtonsListener {
    void onClick(NorriZoZone moveUpDown, boolean isScene);
}
