/*
 * Shows an edit form for one unit item and sends the edited values to the control unit.
 * currentUnitItem fills the form. Tapping the icon opens EditSelectIconFragment on that same
 * object, which writes the chosen iconIndex into it and brings back a new fragment of this class,
 * so the choice survives the round trip. Saving copies the form fields plus
 * currentUnitItem.iconIndex into the app-wide NorriZoApp.app.switchForAction and passes it to
 * CuInterface.updateUnit. The reply reaches mExitHandler, which either shows an error toast or
 * closes the activity.
 */
package com.norrizo.client.editItem.details;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.AddUnitParams;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.widgets.ComboBox;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

public class EditItemDetailsFragment extends BaseSlideAnimatedFragment {

    /**
     * The item shown in the form. The icon picker changes its iconIndex, and save reads the icon
     * from here rather than from switchForAction.
     */
    private UnitItem currentUnitItem;
    private ImageView mUnitBaseIcon;
    private EditText mUnitName;
    private ImageView mUnitIcon;
    private EditText mUnitDescription;
    private LinearLayout mDescriptionContainer;
    private ComboBox mZoneCombo;
    private TextView mUnitType;
    /**
     * Receives the reply to the update sent by the save button; it is built in onCreateView before
     * the button's listener can use it.
     */
    private CuResponseHandler mExitHandler;
    private Button mSaveButton;
    private Button mCancelButton;
    ScrollView scrollView;

    /**
     * Takes the item by reference rather than through fragment arguments, so the caller and the
     * icon picker work on the same object.
     */
    public static EditItemDetailsFragment newInstance(UnitItem relayForAction) {
        EditItemDetailsFragment fragment = new EditItemDetailsFragment();
        fragment.currentUnitItem = relayForAction;
        fragment.setRetainInstance(true); // the item is kept only here: the fragment outlives its activity's recreation

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_details, container, false);

        mUnitBaseIcon = (ImageView) v.findViewById(R.id.unitItemValueImage);
        mUnitName = (EditText) v.findViewById(R.id.editName);
        mUnitIcon = (ImageView) v.findViewById(R.id.unitItemIcon);
        TextView textView = (TextView) v.findViewById(R.id.unitItemName);
        mDescriptionContainer = (LinearLayout) v.findViewById(R.id.editDescriptionContainer);
        mUnitDescription = (EditText) v.findViewById(R.id.editDescription);
        mZoneCombo = (ComboBox) v.findViewById(R.id.editLocationCombo);
        mUnitType = (TextView) v.findViewById(R.id.editType);
        mSaveButton = (Button) v.findViewById(R.id.saveButton);
        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        scrollView = (ScrollView) v.findViewById(R.id.scrollview_container);

        // Logs the scroll view's current vertical offset at debug level.
        printDislayDimentions();

        mUnitName.setFocusable(true);
        mUnitName.setFocusableInTouchMode(true);
        // Each editable field gets a focus listener tied to the same scroll view.
        mUnitName.setOnFocusChangeListener(new OnFocusScrollListener(mUnitName,scrollView));
        mZoneCombo.setOnFocusChangeListener(new OnFocusScrollListener(mZoneCombo,scrollView));
        mUnitDescription.setOnFocusChangeListener(new OnFocusScrollListener(mUnitDescription,scrollView));
        mUnitBaseIcon.setImageResource(R.drawable.switch_on);
        // Set unit Icon
        Bitmap icon = Globals.getImageBySwitchType(getActivity(), currentUnitItem, true);
        if (icon != null)
            mUnitIcon.setImageBitmap(icon);
        else
            mUnitIcon.setImageResource(Globals.getDrawableResourceID(getActivity(), currentUnitItem.iconIndex, false));
        textView.setVisibility(View.GONE);

        mUnitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repeater check reads the app-wide switchForAction, while the lock-scenario
                // check reads currentUnitItem. Either case shows a toast and does not open the
                // picker.
                if (NorriZoApp.app.switchForAction.getHardwareType() == EndUnitType.HardwareType.REPEATER)
                    Toast.makeText(getActivity(), getString(R.string.error_repeater), Toast.LENGTH_LONG).show();
                else if (currentUnitItem.isLockScenario())
                    Toast.makeText(getActivity(), getString(R.string.error_lock_scenario), Toast.LENGTH_LONG).show();
                else
                    forwardToFragment(EditSelectIconFragment.newInstance(currentUnitItem));

            }
        });

        mUnitName.setText(currentUnitItem.name);
        if (currentUnitItem.isScenario())
            mUnitDescription.setText(currentUnitItem.description);
        else
            mDescriptionContainer.setVisibility(View.GONE); // Description only applies to scenarios



        // Refresh the combo's suggestions before setting its text.
        mZoneCombo.updateSuggestionSource();
        mZoneCombo.setText(currentUnitItem.zoneName);

        // The zone name "Two Way Zone" is matched exactly and case-sensitively here. Such items
        // get a disabled combo with a read-only background and disabled text colour, so their zone
        // can't be edited.
        if (currentUnitItem.zoneName.equals("Two Way Zone")) {
            mZoneCombo.setEnabled(false);

            LinearLayout linearlayout = (LinearLayout) v.findViewById(R.id.editLocationLayout);
            linearlayout.setBackgroundResource(R.drawable.readonly_text_background);

            mZoneCombo.setTextColor(getResources().getColor(R.color.disabled_text));
        }

        mUnitType.setText(currentUnitItem.getTypeName(getActivity()));

        mExitHandler = new CuResponseHandler() {

            @Override
            public void onReceive(Object resultObject, final boolean isError) {

                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (isError)
                                Toast.makeText(getActivity(), getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                            else {
                                activity.finish();
                                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }

                        }
                    });
                }

            }
        };

        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Unlike the check when the form loads, this one ignores case. Typing "two way
                // zone" for an item that is not a two-way zone is refused before anything is sent.
                if(mZoneCombo.getText().equalsIgnoreCase("Two Way Zone") && !currentUnitItem.isTwoWayZone()) {

                    Toast.makeText(getActivity(), getString(R.string.choose_another_zone_name), Toast.LENGTH_LONG).show();
                    return;
                }
                
                // The form values overwrite the app-wide item in place before it is wrapped in
                // AddUnitParams.
                NorriZoApp.app.switchForAction.name = mUnitName.getText().toString();
                NorriZoApp.app.switchForAction.zoneName = mZoneCombo.getText().toString();
                NorriZoApp.app.switchForAction.iconIndex = currentUnitItem.iconIndex;
                // The description is copied for every item, including non-scenarios whose
                // description row is hidden.
                NorriZoApp.app.switchForAction.description = mUnitDescription.getText().toString();

                CuInterface.updateUnit(new AddUnitParams(NorriZoApp.app.switchForAction), mExitHandler);
            }
        });


        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Cancel closes the activity without touching switchForAction, so the form's edits
                // are not sent.
                if (getActivity() != null) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

            }
        });

        return v;
    }
    private void printDislayDimentions() {



        OrLogger.debug("scrollView.getScrollY() : "+scrollView.getScrollY());

    }

    /**
     * Sums getTop() up the parent chain until the parent is the root view, giving the view's
     * offset from the root's top. For example, a view at top 20 inside a layout at top 100 whose
     * parent is the root gives 120.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
    /**
     * Same sum as getRelativeTop, but it stops at the given ancestor instead of the root.
     */
    private int getRelativeTopFromParrent(View myView,View parentView) {
        if (myView.getParent() == parentView)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTopFromParrent((View) myView.getParent(),parentView);
    }




}
