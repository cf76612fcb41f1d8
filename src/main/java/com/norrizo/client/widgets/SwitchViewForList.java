/*
 * A row view for the switches list. Each constructor inflates the row layout into this view and
 * caches the icon and the two text views once. setItem then fills them from a UnitItem, so one row
 * instance can be refilled for another item.
 */
package com.norrizo.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.data.UnitItem;

/**
 * Switch item view to be used in the all switches list
 */
public class SwitchViewForList extends LinearLayout {

    private View rootView;

    private Context context;
    private ImageView switchIconImageView;

    private TextView 	nameTextView;
    private TextView 	zoneTextView;


    public SwitchViewForList(Context context) {
        super(context);
        init(context);
    }

    public SwitchViewForList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchViewForList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is attached to this view, so the lookups below search its children.
        rootView = inflate(this.context, R.layout.widget_switch_view_for_list, this);

        switchIconImageView = (ImageView) rootView.findViewById(R.id.iconSwitchImageView);

        nameTextView  = (TextView) rootView.findViewById(R.id.nameTextView);
        // The zone name is shown in the view with the location id.
        zoneTextView  = (TextView) rootView.findViewById(R.id.locationTextView);
    }

    /**
     * The item must not be null, since its fields are read directly.
     */
    public void setItem(UnitItem item) {
        // apply icon:
        switchIconImageView.setBackgroundResource(Globals.getDrawableResourceID(context, item.iconIndex, false));
        nameTextView.setText(item.name);
        zoneTextView.setText(item.zoneName);
    }
}
