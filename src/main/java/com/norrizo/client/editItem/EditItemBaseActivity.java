/*
 * Base screen for editing a unit item. onCreate hides the title bar, inflates the shared layout
 * and hides the back and close buttons. It then takes the item from the application-wide
 * switchForAction, or shows a toast and finishes when none is set. Each fragment attached later is
 * remembered in attachedFragment, and onKeyDown sends the back key to that fragment so the
 * fragments handle navigation instead of the activity closing.
 */
package com.norrizo.client.editItem;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.editItem.details.EditItemDetailsFragment;
import com.norrizo.client.editItem.details.EditSelectIconFragment;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.UnitItem;

public class EditItemBaseActivity extends NorriZoBaseActivity {

    protected TextView mTitleTextView;

    protected ImageButton mBackButton;

    protected ImageButton mCloseButton;

    protected View rootView;

    protected UnitItem mUnitItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView is called below, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_edit_item_base);
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);

        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setVisibility(View.GONE);

        mCloseButton = (ImageButton) findViewById(R.id.closeButton);
        mCloseButton.setVisibility(View.GONE);

        // On this path mUnitItem stays null, and the return only leaves this method.
        if (NorriZoApp.app.switchForAction == null) {
            Toast.makeText(EditItemBaseActivity.this, getApplication().getString(R.string.no_selected_switch),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mUnitItem = NorriZoApp.app.switchForAction;
    }

    protected Fragment attachedFragment;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only the most recently attached fragment is kept, so an earlier one is overwritten here.
        this.attachedFragment = fragment;
    }

    @Override
    public void handleReceivedMessage(Context context, Intent intent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }

        // A back press with no attached fragment falls through to the default handling at the end.
        if (keyCode == KeyEvent.KEYCODE_BACK && attachedFragment != null) {

            // The icon picker is cast to BaseSlideAnimatedFragment, so this test has to come
            // before the broader one below. It returns to a new details fragment for the same
            // item.
            if (attachedFragment instanceof EditSelectIconFragment) {
                BaseSlideAnimatedFragment baseSlideAnimatedFragment = (BaseSlideAnimatedFragment) attachedFragment;
                baseSlideAnimatedFragment.backToFragment(EditItemDetailsFragment.newInstance(mUnitItem));

                return false;
            }

            if (attachedFragment instanceof BaseSlideAnimatedFragment) {
                BaseSlideAnimatedFragment baseSlideAnimatedFragment = (BaseSlideAnimatedFragment) attachedFragment;
                baseSlideAnimatedFragment.performBack();

                return false;
            }

            // Any other fragment type swallows the back key, so the activity stays open.
            return true; // consume the back key

        }

        return super.onKeyDown(keyCode, event); // forward all others
    }

}
