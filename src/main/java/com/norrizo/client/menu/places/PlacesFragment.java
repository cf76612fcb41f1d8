package com.norrizo.client.menu.places;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.R;
import com.norrizo.client.adapters.CUListAdapter;
import com.norrizo.client.cuInterface.connection.FindCentralUnitsTask;
import com.norrizo.client.dialogs.SelectCUDialog;
import com.norrizo.client.splash.FindCuListener;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.CuData;

import java.util.ArrayList;

/**
 * The known homes ("places"). A tap switches to the place. In edit mode (top panel shown) a tap deletes
 * the place, and the panel's button searches the network for CUs to add.
 */
public class PlacesFragment extends BaseSlideAnimatedFragment {

    private LinearLayout topPanelLayout;
    private CUListAdapter placesListAdapter;
    private boolean editMode = false;

    public PlacesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_places, container, false);

        topPanelLayout = (LinearLayout) view.findViewById(R.id.topPanelLayout);
        topPanelLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);

        Button addPlaceButton = (Button) view.findViewById(R.id.addPlaceButton);
        addPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCentralUnits();
            }
        });

        ListView placesListView = (ListView) view.findViewById(R.id.placesListView);
        placesListAdapter = new CUListAdapter(getActivity(), getPlacesList());
        placesListView.setAdapter(placesListAdapter);
        placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CentralUnitLocal place = NorriZoApp.app.getKnownPlace(position);
                if (editMode) {
                    deletePlace(place);
                } else {
                    NorriZoApp.app.setCurrentPlace(place);
                    Globals.restartApp(getActivity());
                }
            }
        });

        return view;
    }

    private ArrayList<CuData> getPlacesList() {
        ArrayList<CuData> places = new ArrayList<>();
        for (CentralUnitLocal place : NorriZoApp.app.getKnownPlaces()) {
            places.add(new CuData(place));
        }
        return places;
    }

    private void refreshList() {
        if (placesListAdapter != null) {
            placesListAdapter.updateList(getPlacesList());
        }
    }

    private void deletePlace(final CentralUnitLocal place) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.are_you_sure))
                .setMessage(place.name)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NorriZoApp.app.deleteFromKnownList(place);
                        refreshList();
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .show();
    }

    private void searchCentralUnits() {
        showProgress();
        final ArrayList<CuData> found = new ArrayList<>();
        new FindCentralUnitsTask(new FindCuListener() {
            @Override
            public void onFindEnded() {
                hideProgress();
                if (getActivity() != null) {
                    new SelectCUDialog(getActivity(), PlacesFragment.this, found).show();
                }
            }

            @Override
            public void onCuFound(CuData cu) {
                found.add(cu);
            }
        }).execute();
    }

    public void showTopPanel(boolean show) {
        editMode = show;
        if (topPanelLayout != null) {
            topPanelLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void onSelectCUDialogDismiss() {
        refreshList();
    }
}
