/*
 * Holds one tab's label, page fragment and header button, which the activity fills in.
 */
package com.norrizo.client.editItem.details.indirectControl;

import android.app.Fragment;
import android.widget.Button;

public class TabContainer {
    public String   name;
    public Fragment fragment;
    public Button   button;
}
