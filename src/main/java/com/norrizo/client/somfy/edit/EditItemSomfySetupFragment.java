/*
 * Shows a setup screen with seven Somfy buttons for one UnitItem; the buttons stay inactive until
 * the user toggles edit mode. The edit button flips editMode and either wires each button to send
 * its Somfy value through UnitItemService or disables the buttons again. setUnitItem has to be
 * called before any button is pressed in edit mode, because the click handlers write into that
 * item.
 */
package com.norrizo.client.somfy.edit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrizo.client.R;
import com.norrizo.client.somfy.Somfy;
import com.norrizo.client.unitItem.UnitItemService;
import com.norrizo.data.UnitItem;

public class EditItemSomfySetupFragment extends Fragment {

	protected View rootView;
	private UnitItem unitItem = null;
	private boolean editMode = false;
	
    /**
     * Initialize fragment params 
     */
    public void setUnitItem( UnitItem unitItem ) {
    	this.unitItem = unitItem;
    }
    
	public EditItemSomfySetupFragment() {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditItemSomfySetupFragment fragment = this;
        rootView = inflater.inflate(R.layout.fragment_setup_somfy, container, false);
        
        // Each button starts selected, which matches the state unregisterButton leaves it in.
        setSelected( R.id.somfyMyButton );
        setSelected( R.id.somfyUpButton );
        setSelected( R.id.somfyDownButton );
        setSelected( R.id.somfyProgramButton );
        setSelected( R.id.somfyMyUpButton );
        setSelected( R.id.somfyUpDownButton );
        setSelected( R.id.somfyMyDownButton );
        final Button editBtn = (Button)rootView.findViewById(R.id.somfyConfigEditButton);
        editBtn.setOnClickListener( view -> { 
            // The first press enters edit mode, labelled Done with the buttons live, and the next
            // press leaves it, labelled Edit with the buttons off.
            fragment.editMode = !fragment.editMode;
            if ( fragment.editMode == true ) {
            	editBtn.setText(R.string.btn_done);
            	// Each button is bound to its own Somfy value; the My-Up, Up-Down and My-Down
            	// buttons get the combined values.
            	fragment.registerButton( R.id.somfyMyButton, Somfy.MY_VAL );
                fragment.registerButton( R.id.somfyUpButton, Somfy.UP_VAL );
                fragment.registerButton( R.id.somfyDownButton, Somfy.DOWN_VAL );
                fragment.registerButton( R.id.somfyProgramButton, Somfy.PROGRAM_VAL );
                fragment.registerButton( R.id.somfyMyUpButton, Somfy.MY_UP_VAL );
                fragment.registerButton( R.id.somfyUpDownButton, Somfy.UP_DOWN_VAL );
                fragment.registerButton( R.id.somfyMyDownButton, Somfy.MY_DOWN_VAL );
            } else {          	
            	editBtn.setText(R.string.btn_edit);
            	fragment.unregisterButton( R.id.somfyMyButton );
                fragment.unregisterButton( R.id.somfyUpButton );
                fragment.unregisterButton( R.id.somfyDownButton );
                fragment.unregisterButton( R.id.somfyProgramButton );
                fragment.unregisterButton( R.id.somfyMyUpButton );
                fragment.unregisterButton( R.id.somfyUpDownButton );
                fragment.unregisterButton( R.id.somfyMyDownButton );
            }
        } );
        return rootView;
	}

	/**
	 * Marks the view selected; it is used only to set the initial look in onCreateView.
	 */
	private void setSelected( int id ) {
		final View button = (View)rootView.findViewById( id );
		button.setSelected(true);
	}
	
	/**
	 * Enables the button and clears its selected look; each click writes state into unitItem.value
	 * and sends the whole item with UnitItemService.
	 */
	private void registerButton( int id, final int state ) {
		final View button = (View)rootView.findViewById( id );
		button.setClickable(true);
		button.setEnabled(true);
		button.setSelected(false);
		// Registering again replaces the previous listener, so repeated edit toggles do not stack
		// handlers.
		button.setOnClickListener( view -> {
			unitItem.value = state;
			UnitItemService.updateUnitItem( unitItem );
		} );
	}
	
	/**
	 * Disables the button and restores the selected look; the old click listener stays attached,
	 * but a disabled view ignores taps.
	 */
	private void unregisterButton( int id ) {
		final View button = (View)rootView.findViewById( id );
		button.setClickable( false );
		button.setEnabled(false);
		button.setSelected(true);
	}
	
	/**
	 * These lifecycle overrides only defer to Fragment.
	 */
	@Override
	public void onAttach( Activity activity )
	{
	    super.onAttach( activity );
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}   
}
