/*
 * Shows a list of zone permissions, one row per entry, each with the zone name and a spinner of
 * permission labels. Picking a spinner entry writes the matching ZonePermissionType straight into
 * the ZonePermission object in the list given to the constructor. Edits therefore reach the
 * caller's list as they happen. The close and save buttons both only dismiss the dialog: neither
 * reverts the edits nor sends them anywhere.
 */
package com.norrizo.client.users;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;
import com.norrizo.data.users.ZonePermissionType;

import java.util.ArrayList;

public class UpdateUserZonesPermissionsDialog extends Dialog {
    ZonePermissionType zonePermissionType = ZonePermissionType.None;
    ArrayList<ZonePermission> zonesPermissions = null;

    /**
     * zonesPermissions must be non-null, because the adapter calls size() and get() on it.
     */
    public UpdateUserZonesPermissionsDialog(Activity activity, ArrayList<ZonePermission> zonesPermissions) {
        super(activity, R.style.switchDialog);
        this.zonesPermissions = zonesPermissions;

        // The layout must be set before updateView and setupInteractiveEvents look up views in it.
        setContentView(R.layout.dialog_update_zones_permissions);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Integer arithmetic truncates. For example, a 1080x1920 screen gives 6480/7 = 925 pixels
        // wide and 7680/5 = 1536 pixels high.
        getWindow().setLayout(width * 6 / 7, height * 4 / 5);

        updateView(activity);
        setupInteractiveEvents();
    }

    private void updateView(Activity activity) {
        ListView zonesListView = (ListView) findViewById(R.id.zonesListView);
        zonesListView.setDividerHeight(1);
        ZonesPermissionsListAdapter adapter = new ZonesPermissionsListAdapter(activity);
        zonesListView.setAdapter(adapter);
    }

    private void setupInteractiveEvents() {
        final UpdateUserZonesPermissionsDialog dialog = this;
        ((ImageButton) findViewById(R.id.close)).setOnClickListener(view -> {
            dialog.dismiss();
        });
        findViewById(R.id.savePermissions).setOnClickListener(view -> {
            // Save only dismisses, because each spinner selection has already been written into
            // the list entries.
            dialog.dismiss();
        });
    }

    /**
     * Adapter to display the Zone permissions list
     */
    protected class ZonesPermissionsListAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater layoutInflater = null;
        String[] userPermissionsStrings = null;

        public ZonesPermissionsListAdapter(Context c) {
            context = c;
            // The order of this array must match the ZonePermissionType constants: selection uses
            // ordinal() and writing back uses values()[id].
            userPermissionsStrings = context.getResources().getStringArray(R.array.user_permissions);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return zonesPermissions.size();
        }

        public Object getItem(int position) {
            return zonesPermissions.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id; the spinner's ArrayAdapter also uses position as its
            // item id, which onItemSelected relies on.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ZonePermissionItemHolder holder;
            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // reads the holder back.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.zones_permissions_list_item, parent, false);
                holder = new ZonePermissionItemHolder();

                holder.zoneName = (TextView) convertView.findViewById(R.id.zoneName);
                holder.permissionsOptions = (Spinner) convertView.findViewById(R.id.permissionsOption);

                ArrayAdapter adapter = new ArrayAdapter(context,
                        android.R.layout.simple_spinner_dropdown_item,       // Spinner item layout
                        userPermissionsStrings);
                holder.permissionsOptions.setAdapter(adapter);
                convertView.setTag(holder);
            } else {
                holder = (ZonePermissionItemHolder) convertView.getTag();
            }

            final ZonePermission zonePermission = zonesPermissions.get(position);
            holder.update(zonePermission);
            // The listener is replaced on every bind, so it captures this row's position rather
            // than the position the recycled view was first built for.
            holder.permissionsOptions.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
                    OrLogger.debug("OnItemSelectedListener: " + position + ", id: " + id);
                    // The entry is looked up again by the captured position; a null entry is
                    // ignored.
                    ZonePermission permission = zonesPermissions.get(position);
                    if (permission != null) {
                        // The id is the spinner item position. For example, picking the third
                        // label gives id 2 and values()[2]. The array must not have more entries
                        // than the enum has constants.
                        permission.setPermissionType(ZonePermissionType.values()[(int) id]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            return convertView;
        }

        public class ZonePermissionItemHolder {
            ZonePermission zonePermission;

            TextView zoneName;
            Spinner permissionsOptions;

            public void update(ZonePermission zonePermission) {
                this.zonePermission = zonePermission;
                zoneName.setText(zonePermission.getName());
                // The ordinal is used as the spinner position, so the first constant shows the
                // first label.
                permissionsOptions.setSelection(zonePermission.getPermissionType().ordinal());
            }
        }
    }
}
