/*
 * Presents the given CuData list in a dialog sized relative to the screen. Tapping an entry wraps
 * it in a CentralUnitLocal, stores that as the app's unit for action, saves it as a place and
 * restarts the app through Globals.restartApp. Every dismissal, whether from the close button or
 * otherwise, calls back to the owning PlacesFragment through the dismiss listener. A handler that
 * opens PlaceDetailsActivity with a new empty CentralUnitLocal is attached to the add-place
 * button, but that button is set to GONE.
 */
package com.norrizo.client.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.adapters.CUListAdapter;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.menu.places.PlaceDetailsActivity;
import com.norrizo.client.menu.places.PlacesFragment;
import com.norrizo.data.CuData;

import java.util.ArrayList;

public class SelectCUDialog extends Dialog {
    Dialog dialog;
    private ArrayList<CuData> mCUlist;
    private PlacesFragment ownerFragment;
    Activity activity;

    public SelectCUDialog(final Activity activity, PlacesFragment fragment, ArrayList<CuData> CUlist) {
        super(activity, R.style.switchDialog);
        ownerFragment = fragment;
        // Set first so every dismissal reaches onSelectCUDialogDismiss; ownerFragment must be
        // non-null by the time the dialog is dismissed.
        setOnDismissListener(dialog -> ownerFragment.onSelectCUDialogDismiss());

        // The adapter is built from this same list, so click positions index mCUlist directly.
        mCUlist = CUlist;
        setContentView(R.layout.dialog_select_cu);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width is 6/7 and height 4/5 of the display, multiplied before dividing to keep integer
        // precision; e.g. 1080x1920 gives 6480/7 = 925 and 7680/5 = 1536.
        int dialogWidth = metrics.widthPixels * 6 / 7;
        int dialogHeight = metrics.heightPixels * 4 / 5;
        getWindow().setLayout(dialogWidth, dialogHeight);

        dialog = this;
        this.activity = activity;

        ImageButton closeButton = findViewById(R.id.close);

        Button addPlaceButton = findViewById(R.id.addPlaceButton);
        // NOTE. Hide "Add Location" button placed at the bottom of the list
        addPlaceButton.setVisibility(View.GONE);

        // NOTE. Layout refers only to item, not to the dialog, other than dynamic size.
        ListView listView = findViewById(R.id.cuListView);
        listView.setDividerHeight(1);

        listView.setAdapter(new CUListAdapter(activity, CUlist));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // centralUnitForAction is assigned first, and the same object is then passed to
                // addOrUpdatePlace.
                NorriZoApp.app.centralUnitForAction = new CentralUnitLocal(mCUlist.get(position));
                NorriZoApp.app.addOrUpdatePlace(NorriZoApp.app.centralUnitForAction);
                Globals.restartApp(activity);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        addPlaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the details screen with a fresh empty CentralUnitLocal as the unit for
                // action.
                NorriZoApp.app.centralUnitForAction = new CentralUnitLocal();
                Intent placeDetailsIntent = new Intent(activity, PlaceDetailsActivity.class);
                // FROM_ACTIVITY carries the calling activity's canonical class name.
                placeDetailsIntent.putExtra("FROM_ACTIVITY", activity.getClass().getCanonicalName());
                NorriZoApp.app.startActivityIntent(activity, placeDetailsIntent);
                dismiss();
            }
        });
    }
}
