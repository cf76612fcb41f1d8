/*
 * Shows the actions a switch will perform, one row per ControlledItemOperation, with the item's
 * name, zone, icon and a value display chosen by the kind of unit it targets. getView reuses rows
 * through a ViewHolder kept in the row tag. ViewHolder.update looks up the live unit with
 * Globals.getUnitItem to decide how the stored operation value is shown. updateItemOperation
 * writes a new state into the matching row's operation and redraws the list. The display choices
 * also read NorriZoApp.app.switchForAction, which must be set while the list is shown.
 */
package com.norrizo.client.editItem.switches;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.louveredShutter.LouveredShutterScenario;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.IRCommand;
import com.norrizo.data.UnitItem;

import java.util.List;

public class SwitchActionListAdapter extends ArrayAdapter<ControlledItemOperation> {

    private static final int LAYOUT_RESOURCE = R.layout.cell_table_switch_action;
    /**
     * getCount and getView read this list. It starts as the list given to the superclass, but
     * setmItems can replace it without telling ArrayAdapter.
     */
    private List<ControlledItemOperation> mItems;

    /**
     * Swaps the backing list and returns this for chaining; call notifyDataSetChanged afterwards
     * so the rows redraw.
     */
    public SwitchActionListAdapter setmItems(List<ControlledItemOperation> mItems) {
        this.mItems = mItems;
        return this;
    }

    public SwitchActionListAdapter(Context context, List<ControlledItemOperation> items) {
        super(context, LAYOUT_RESOURCE, items);
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (row == null) {
            // Casts the adapter's context to Activity to get its inflater, so the adapter must be
            // built with an Activity context.
            row = ((Activity) super.getContext()).getLayoutInflater().inflate(LAYOUT_RESOURCE, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) row.findViewById(R.id.nameTextView);
            viewHolder.locationTextView = (TextView) row.findViewById(R.id.locationTextView);
            viewHolder.iconSwitchImageView = (ImageView) row.findViewById(R.id.iconSwitchImageView);
            viewHolder.iconActionView = (Button) row.findViewById(R.id.iconActionView);
            viewHolder.actionValueTextView = (TextView) row.findViewById(R.id.actionValueTextView);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // Row data comes from mItems at this position; the ViewHolder rebinds every field so a
        // recycled row shows this item.
        ControlledItemOperation item = mItems.get(position);
        viewHolder.update(item);

        return row;
    }


    /**
     * Matches on both unitId and type and changes only the first matching row; the list is redrawn
     * even when nothing matched.
     */
    public void updateItemOperation(UnitItemOperation operation) {
        for (int i = 0; i < mItems.size(); i++) {
            ControlledItemOperation item = mItems.get(i);
            if (item.unitId == operation.unitId && item.type == operation.type) {
                item.operation = operation.newState;
                break;
            }
        }
        notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView nameTextView;
        TextView locationTextView;
        TextView actionValueTextView;
        ImageView iconSwitchImageView;
        Button iconActionView;

        public void update(ControlledItemOperation item) {

            // Looks up the live unit by id and type; the value-display branches below check it for
            // null before reading it.
            UnitItem currentItem = Globals.getUnitItem(item.unitId,item.type);

            if (item != null) {
                nameTextView.setText(item.name);
                locationTextView.setText(item.zoneName);

                // When no bitmap comes back, the icon falls back to a drawable resource picked by
                // the item's iconIndex.
                Bitmap itemIcon = Globals.getImageBySwitchType(getContext(),
                        currentItem,false);


                if (itemIcon != null) {
                    OrLogger.debug(item.name+" : icon_off wasn't null ");
                    iconSwitchImageView.setScaleType(ImageView.ScaleType.CENTER);
                    iconSwitchImageView.setBackground(null);
                    iconSwitchImageView.setImageBitmap(itemIcon);
                } else {
                    OrLogger.debug(item.name+" : icon_off was null ");
                    iconSwitchImageView.setBackgroundResource(Globals.getDrawableResourceID(getContext(), item.iconIndex, false));
                }

                actionValueTextView.setVisibility(View.GONE);

                // Group switches and two-way zones show no per-row value or button, only name,
                // zone and icon.
                if (NorriZoApp.app.switchForAction.isGroup|| NorriZoApp.app.switchForAction.isTwoWayZone()) {
                    iconActionView.setVisibility(View.GONE);
                    actionValueTextView.setVisibility(View.GONE);
                } else {
                    // Text size and gravity are reset on every bind because the IR branch changes
                    // them and rows are recycled.
                    actionValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                    iconActionView.setGravity(Gravity.CENTER);
                    if (currentItem != null && currentItem.getConfiguredType() == EndUnitType.ConfiguredType.DIMMER) {
                        actionValueTextView.setVisibility(View.VISIBLE);
                        iconActionView.setVisibility(View.GONE);
                        // A dimmer operation is shown as a percentage; for example, 40 becomes
                        // "40%".
                        actionValueTextView.setText(String.format("%d%%", item.operation));
                    } else if (currentItem != null && currentItem.getConfiguredType() == EndUnitType.ConfiguredType.BOILER_TIMED) {
                        actionValueTextView.setVisibility(View.VISIBLE);
                        iconActionView.setVisibility(View.GONE);
                        // A timed boiler operation counts in steps of three minutes: 0 shows the
                        // off text, and 10 shows "30" followed by the minutes string.
                        if (item.operation == 0) {
                            actionValueTextView.setText(getContext().getString(R.string.off));
                        } else {
                            actionValueTextView.setText(String.format("%d%s", (int) (((double) item.operation)  * 3), getContext().getString(R.string.min)));
                        }
                    } else if (currentItem != null && currentItem.isShutter()) {
                        actionValueTextView.setVisibility(View.VISIBLE);
                        iconActionView.setVisibility(View.GONE);
                        // For louvered shutters, LouveredShutterScenario extracts the percentage
                        // from the operation before it is formatted; plain shutters format the
                        // operation directly.
                        if (currentItem.isLouveredShutter()){
                            actionValueTextView.setText(Globals.getShutterValueText(LouveredShutterScenario.extractShutterPercentage(item.operation)));
                        } else {
                            actionValueTextView.setText(Globals.getShutterValueText(item.operation));
                        }
                    } else if (currentItem != null && currentItem.getConfiguredType() == EndUnitType.ConfiguredType.SOMFY) {
                        actionValueTextView.setVisibility(View.VISIBLE);
                        iconActionView.setVisibility(View.GONE);
                        actionValueTextView.setText(Globals.getSomfyValueText(item.operation));
                    } else if (currentItem != null && (currentItem.isThermostat())) {
                        // Hide button, show the actual value of the thermostat instead
                        actionValueTextView.setVisibility(View.VISIBLE);
                        iconActionView.setVisibility(View.GONE);
                        actionValueTextView.setText(Globals.getThermostatValueText(item.operation));
                    } else if (currentItem != null && currentItem.isIRDevice()) {

                        if(currentItem instanceof IRDevice){
                            IRDevice irDevice = (IRDevice) currentItem;
                            // The operation holds an IR command code, as written by
                            // SetDefaultIRCommandScenario, and is looked up on the device.
                            IRCommand irCommand = irDevice.getIRCommand(item.operation);

                            actionValueTextView.setVisibility(View.VISIBLE);
                            iconActionView.setVisibility(View.VISIBLE);

                            if (irCommand != null) {
                                // A command whose n is empty shows its icon on the button,
                                // right-aligned, with its name beside it in small 9sp text.
                                // Otherwise the value text is hidden and n is drawn as the button
                                // text.
                                if (irCommand.n.isEmpty()) {
                                    iconActionView.setBackgroundResource(Globals.getDrawableResourceID(getContext(), irCommand.iconIndex, false));
                                    iconActionView.setText("");
                                    iconActionView.setGravity(Gravity.RIGHT);
                                    actionValueTextView.setText(irCommand.name);
                                    actionValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
                                } else {
                                    actionValueTextView.setVisibility(View.GONE);
                                    iconActionView.setGravity(Gravity.CENTER);
                                    iconActionView.setBackgroundResource(R.drawable.switch_icon_background_selector);
                                    iconActionView.setText(irCommand.n);
                                }
                                // Clicks and focus are turned off so the button does not take
                                // touches away from the list row.
                                iconActionView.setClickable(false);
                                iconActionView.setFocusable(false);
                                iconActionView.setFocusableInTouchMode(false);
                            }
                        }

                    } else {
                        actionValueTextView.setVisibility(View.GONE);
                        iconActionView.setBackgroundResource(R.drawable.switch_icon_background_selector);
                        iconActionView.setVisibility(View.VISIBLE);
                        // For plain on/off units, any operation above 0 shows the on text and the
                        // selected state; 0 or below shows the off text.
                        iconActionView.setTag(item);
                        iconActionView.setText(getContext().getString(R.string.off));
                        iconActionView.setSelected(false);
                        if (item.operation > 0) {
                            iconActionView.setText(getContext().getString(R.string.on));
                            iconActionView.setSelected(true);
                        }
                        iconActionView.setClickable(false);
                        iconActionView.setFocusable(false);
                        iconActionView.setFocusableInTouchMode(false);
                    }
                }
            } else {
                nameTextView.setText("");
                locationTextView.setText("");
                iconActionView.setTag(null);
                iconActionView.setOnClickListener(null);
            }
        }
    }

}
