/*
 * Shows restore sources in an expandable list with three fixed groups, USB, Auto and User, and
 * reports the chosen entry through a callback. The constructor sets the layout and stores the
 * backup response, then initView wires the close and cancel buttons and fills the list.
 * getBackupList must run before the adapter is built, because it creates the header list and child
 * map that both the adapter and the child-click handler read. Tapping a child passes a selection
 * string to OnRestoreSelect and dismisses the dialog, while the close and cancel buttons only
 * dismiss it.
 */
package com.norrizo.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrizo.client.R;
import com.norrizo.client.cuInterface.protocol.BackupsListResponse;
import com.norrizo.client.dialogs.backupViewHolders.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RestoreDialog extends Dialog implements View.OnClickListener {
    /**
     * Maps each group title to its child rows; keys are the exact strings held in listDataHeader,
     * so the click handler's lookup by header depends on the two matching.
     */
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    Button cancelButton;
    TextView headerSection;
    ExpandableListView backupList;
    ImageButton close;
    OnRestoreSelect onRestoreSelect;
    BackupsListResponse backupsListResponse;

    public RestoreDialog(Context context, BackupsListResponse backupsListResponse, OnRestoreSelect onRestoreSelect) {
        super(context, R.style.switchDialog);
        this.onRestoreSelect = onRestoreSelect;
        setContentView(R.layout.dialog_restore);
        // Assigned before initView, which reads it through getBackupList.
        this.backupsListResponse = backupsListResponse;
        initView();
    }

    private void initView() {
        headerSection = findViewById(R.id.headerSectionText);

        close = findViewById(R.id.close);
        close.setOnClickListener(this);

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        // Build list content
        backupList = findViewById(R.id.backups_list);
        // Must run before the adapter is created, otherwise listDataHeader and listDataChild are
        // still null.
        getBackupList();

        ExpandableListAdapter adapter = new ExpandableListAdapter(getContext(),listDataHeader, listDataChild);
        backupList.setAdapter(adapter);

        backupList.setOnChildClickListener((ExpandableListView expandableListView, View v, int groupPosition, int childPosition, long id) -> {
            // Group 0 (USB) yields an empty string rather than a path; other groups give the
            // lower-cased title, a slash and the child text, e.g. group 2 with child "a.bak" gives
            // "user/a.bak". Group indexes follow the fixed order set in getBackupList.
            String selection = groupPosition == 0 ? "" : listDataHeader.get(groupPosition).toLowerCase() + "/"  + listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
            onRestoreSelect.onSelect(selection);
            dismiss();
            // Returning false reports the click as not consumed.
            return false;
        });
    }

    private void getBackupList(){
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listDataHeader.add("USB");
        listDataHeader.add("Auto");
        listDataHeader.add("User");

        // A null array in the response becomes an empty list, so the Auto and User groups still
        // appear, just without children.
        ArrayList<String> auto = backupsListResponse.auto != null ? new ArrayList(Arrays.asList(backupsListResponse.auto)) : new ArrayList<String>();
        ArrayList<String> user = backupsListResponse.user != null ? new ArrayList(Arrays.asList(backupsListResponse.user)) : new ArrayList<String>();
        List<String> buUsbBackUp = new ArrayList<String>();
        // The USB group always has this single placeholder child so there is something to tap; its
        // text never reaches the selection string.
        buUsbBackUp.add("Restore from USB");


        // Keys are taken from listDataHeader so the map and the header order stay aligned.
        listDataChild.put(listDataHeader.get(0), buUsbBackUp);
        listDataChild.put(listDataHeader.get(1), auto);
        listDataChild.put(listDataHeader.get(2), user);
    }

    @Override
    public void onClick(View v) {
        // Shared by the close and cancel buttons; it only dismisses and never calls onSelect.
        dismiss();
    }

    /**
     * Receives the selection string; an empty string means the USB option was chosen.
     */
    public interface OnRestoreSelect{
        void onSelect(String restoreFile);
    }
}
