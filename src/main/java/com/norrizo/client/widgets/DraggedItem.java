/*
 * Pairs a UnitItem being dragged with the GridView it was taken from, both held in public fields.
 */
package com.norrizo.client.widgets;

import android.widget.GridView;

import com.norrizo.data.UnitItem;

public class DraggedItem {
    public GridView DraggedItemOriginZone;
    public UnitItem DraggedItem;

    public DraggedItem(GridView view, UnitItem unit) {
        this.DraggedItemOriginZone = view;
        this.DraggedItem = unit;
    }
}
