package com.norrizo.client.menu.places;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.norrizo.client.NorriZoApp;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.R;

/**
 * Adds or edits a place by hand (NorriZoApp.app.centralUnitForAction): its name, external address and
 * port, and MAC. Saving stores it in the places list and goes back to the screen named by "FROM_ACTIVITY".
 */
public class PlaceDetailsActivity extends NorriZoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_place_details);

        final String fromActivity = getIntent().getStringExtra("FROM_ACTIVITY");
        final CentralUnitLocal place = NorriZoApp.app.centralUnitForAction;

        final EditText placeNameEditText = (EditText) findViewById(R.id.placeNameEditText);
        final EditText placeIPAddressEditText = (EditText) findViewById(R.id.placeIPAddressEditText);
        final EditText placePortEditText = (EditText) findViewById(R.id.placePortEditText);
        final EditText placeMacEditText = (EditText) findViewById(R.id.placeMacEditText);

        placeNameEditText.setText(place.name);
        placeIPAddressEditText.setText(place.ip);
        if (place.port > 0) {
            placePortEditText.setText(String.valueOf(place.port));
        }
        placeMacEditText.setText(place.mac);

        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String port = placePortEditText.getText().toString().trim();
                if (placeNameEditText.getText().toString().trim().isEmpty()) {
                    placeNameEditText.setError(getString(R.string.hint_error_input_name));
                } else if (placeIPAddressEditText.getText().toString().trim().isEmpty()) {
                    placeIPAddressEditText.setError(getString(R.string.hint_error_input_ip));
                } else if (!port.matches("\\d{0,5}")) {
                    placePortEditText.setError(getString(R.string.hint_error_input_ip));
                } else {
                    place.name = placeNameEditText.getText().toString().trim();
                    place.ip = placeIPAddressEditText.getText().toString().trim();
                    place.port = port.isEmpty() ? -1 : Integer.parseInt(port);
                    place.mac = placeMacEditText.getText().toString().trim();
                    NorriZoApp.app.addOrUpdatePlace(place);

                    if (fromActivity != null) {
                        Intent intent = new Intent();
                        intent.setClassName(PlaceDetailsActivity.this, fromActivity);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        NorriZoApp.app.startActivityIntent(PlaceDetailsActivity.this, intent);
                    }
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    public void handleReceivedMessage(Context context, Intent intent) {

    }
}
