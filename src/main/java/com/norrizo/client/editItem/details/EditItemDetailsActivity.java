package com.norrizo.client.editItem.details;

import android.os.Bundle;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.editItem.EditItemBaseActivity;
import com.norrizo.data.UnitItem;

public class EditItemDetailsActivity extends EditItemBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) // no item to show: the base has closed the screen
            return;
        mTitleTextView.setText(getString(R.string.title_screen_edit_switches));

        if (savedInstanceState == null) // a recreated screen has its fragment back
            getFragmentManager().beginTransaction().add(R.id.container, EditItemDetailsFragment.newInstance(new UnitItem(NorriZoApp.app.switchForAction))).commit();
    }
}
