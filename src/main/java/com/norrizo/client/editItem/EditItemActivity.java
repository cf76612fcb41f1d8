/*
 * Shows the details of the item held in NorriZoApp.app.switchForAction as a row of tab buttons
 * above a ViewPager. onCreate sets up the header and starts an ItemDataGlobalUpdater load. When
 * that load finishes, builtDataTabs builds the tab list from the item's kind, sizes the buttons
 * and the selector bar, and binds the fragments to the pager. Tab clicks and page swipes both go
 * through selectTab, which keeps the selector, the button states and the current page in step.
 * Local broadcasts from the backlight popup and the PIN dialog are handled here; a PIN message
 * deletes the unit and closes the screen on success.
 */
package com.norrizo.client.editItem;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.ir.models.IRDevice;
import com.norrizo.client.dialogs.CommunicationLossDialog;
import com.norrizo.client.editItem.data.ItemDataGlobalUpdater;
import com.norrizo.client.editItem.details.ViewItemDetailsFragment;
import com.norrizo.client.editItem.switches.TimedSwitchOptionsFragment;
import com.norrizo.client.editItem.switches.ViewIRCommandsFragment;
import com.norrizo.client.editItem.switches.ViewSwitchesFragment;
import com.norrizo.client.editItem.timers.EditItemTimersFragment;
import com.norrizo.client.somfy.edit.EditItemSomfySetupFragment;
import com.norrizo.client.widgets.BarAdapter;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

import java.util.Vector;

public class EditItemActivity extends NorriZoBaseActivity {

    /**
     * Intent extra key, read as a boolean with a default of true; also used as the key of the
     * argument bundle given to the details, timers and switches fragments.
     */
    public final static String EDIT_MODE = "editItemActivity Edit mode";

    /**
     * One tab: its label, whether its button takes clicks, the fragment shown for it and the
     * button created for it in builtDataTabs.
     */
    public static class TabContainer {

        String name;
        boolean isEnabled;
        Fragment fragment;
        Button button;

    }

    private boolean editMode;

    protected TextView mTitleTextView;

    protected ImageButton mBackButton;

    protected ImageButton mCloseButton;

    protected View rootView;

    protected UnitItem mUnitItem;

    /**
     * Tabs in display order; an index here is also the button's tag, the key in the fragment array
     * and the pager position.
     */
    private Vector<TabContainer> mTabsVector = new Vector<>();

    private LinearLayout mTabsBar;

    private View mSelectorView;

    /**
     * Width of one tab in pixels, the screen width divided by the tab count; it is also the
     * distance the selector moves per index.
     */
    private int mTabSize;

    BarAdapter tabAdapter;

    ViewPager mViewPager;

    ViewItemDetailsFragment detailsFragment;

    EditItemSomfySetupFragment editItemSomfySetupFragment;

    EditItemTimersFragment timersFragment;

    ViewSwitchesFragment switchesFragment;

    TimedSwitchOptionsFragment timedSwitchOptionsFragment;

    ViewIRCommandsFragment irCommandsFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_edit_item);

        editMode = getIntent().getBooleanExtra(EDIT_MODE, true);
        // Without a selected item there is nothing to show, so the activity closes and returns
        // before any view is bound.
        if (NorriZoApp.app.switchForAction == null) {
            Toast.makeText(EditItemActivity.this, getApplication().getString(R.string.no_selected_switch),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mUnitItem = NorriZoApp.app.switchForAction;

        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setVisibility(View.GONE);

        mCloseButton = (ImageButton) findViewById(R.id.closeButton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditItemActivity.this.finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });

        mTitleTextView.setText(getString(R.string.switch_details_title));
        mTabsBar = (LinearLayout) findViewById(R.id.tabsBar);
        mSelectorView = findViewById(R.id.selectorView);
        // Tabs are built only after the item's data has loaded; the callback posts to the UI
        // thread because builtDataTabs creates and changes views.
        new ItemDataGlobalUpdater(mUnitItem, new ItemDataGlobalUpdater.OnFinishLoadCallback() {

            @Override
            public void onFinishLoad() {
                EditItemActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        builtDataTabs();
                    }
                });

            }
        }).load();

    }

    private void builtDataTabs() {
        // Reads the item again from the app-wide field after the load instead of keeping the
        // reference taken in onCreate.
        mUnitItem = NorriZoApp.app.switchForAction;

        // A single Bundle instance carries the edit flag to several fragments.
        Bundle bundle = new Bundle();
        bundle.putBoolean(EDIT_MODE, editMode);

        // The details tab is added first; the optional tabs follow in the order below, and timers,
        // when present, comes last.
        detailsFragment = new ViewItemDetailsFragment();
        detailsFragment.setArguments(bundle);
        timersFragment = EditItemTimersFragment.newInstance(mUnitItem);
        timersFragment.setArguments(bundle);

        TabContainer detailsTabContainer = new TabContainer();
        detailsTabContainer.name = getString(R.string.details);
        detailsTabContainer.isEnabled = true;
        detailsTabContainer.fragment = detailsFragment;
        mTabsVector.add(detailsTabContainer);

        if (mUnitItem.isScenario()) {
            TabContainer switches = new TabContainer();
            switches.name = getString(R.string.switches);
            switches.isEnabled = true;

            switchesFragment = new ViewSwitchesFragment();
            switchesFragment.setArguments(bundle);

            switches.fragment = switchesFragment;
            mTabsVector.add(switches);
        }

        if (mUnitItem.isTimedSwitch()) {
            TabContainer timedSwitch = new TabContainer();
            timedSwitch.name = getString(R.string.timed_switch);
            timedSwitch.isEnabled = true;
            timedSwitchOptionsFragment = new TimedSwitchOptionsFragment();

            timedSwitchOptionsFragment.setmOnOperateListener(new TimedSwitchOptionsFragment.OnOperateListener() {

                @Override
                public void onOperate(int operatorCode) {

                    // Operator code 0 from the timed-switch options closes the activity; other
                    // codes are ignored here.
                    if (operatorCode == 0) {
                        EditItemActivity.this.finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                }
            });

            timedSwitch.fragment = timedSwitchOptionsFragment;
            mTabsVector.add(timedSwitch);
        }

        if (mUnitItem.type == EndUnitType.VIRTUAL_IR_DEVICE.getValue()) {
            TabContainer irTabContainer = new TabContainer();
            irTabContainer.name = getString(R.string.ir_commands);
            irTabContainer.isEnabled = true;
            irCommandsFragment = new ViewIRCommandsFragment();
            // The cast requires an item of VIRTUAL_IR_DEVICE type to be an IRDevice instance; any
            // other class here throws ClassCastException.
            irCommandsFragment.setIRDevice((IRDevice) mUnitItem);
            irTabContainer.fragment = irCommandsFragment;
            mTabsVector.add(irTabContainer);
        }

        if (mUnitItem.type == EndUnitType.SOMFY.getValue()) {
            TabContainer somfyTabContainer = new TabContainer();
            somfyTabContainer.name = getString(R.string.somfy_setup);
            somfyTabContainer.isEnabled = true;
            editItemSomfySetupFragment = new EditItemSomfySetupFragment();
            editItemSomfySetupFragment.setUnitItem(mUnitItem);
            somfyTabContainer.fragment = editItemSomfySetupFragment;
            mTabsVector.add(somfyTabContainer);
        }

        // the timers tab is only added when the item supports timers
        TabContainer timersTabContainer = new TabContainer();
        timersTabContainer.name = getString(R.string.timers);
        timersTabContainer.fragment = timersFragment;

        // For repeaters and two-way zones the container built above is marked disabled and not
        // added, so no timers tab appears.
        if (NorriZoApp.app.switchForAction.getHardwareType() == EndUnitType.HardwareType.REPEATER
                || NorriZoApp.app.switchForAction.isTwoWayZone()) {
            timersTabContainer.isEnabled = false;
        } else {
            timersTabContainer.isEnabled = true;
            mTabsVector.add(timersTabContainer);
        }

        SparseArray<Fragment> fragmentsArray = new SparseArray<Fragment>(mTabsVector.size());

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // For example, a 1080-pixel screen with three tabs gives 360-pixel tabs and a 360 by 4
        // selector. Integer division drops any remainder: seven tabs get 154 pixels each.
        mTabSize = size.x / mTabsVector.size();
        mSelectorView.setLayoutParams(new LinearLayout.LayoutParams(mTabSize, 4));

        // Each enabled button keeps its index as a tag so its click listener can find the tab; a
        // disabled button gets no listener and grey text.
        for (int i = 0; i < mTabsVector.size(); ++i) {
            LinearLayout tabLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_layout, null);
            mTabsBar.addView(tabLayout);
            Button button = (Button) tabLayout.findViewById(R.id.tabHeaderButton);
            mTabsVector.elementAt(i).button = button;

            mTabsVector.elementAt(i).button.setEnabled(mTabsVector.elementAt(i).isEnabled);

            if (mTabsVector.elementAt(i).isEnabled) {
                button.setTag(Integer.valueOf(i));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int idx = ((Integer) view.getTag());
                        selectTab(idx);
                    }
                });
            } else {
                mTabsVector.elementAt(i).button.setTextColor(Color.LTGRAY);
            }

            button.setText(mTabsVector.elementAt(i).name);
            tabLayout.setLayoutParams(new LinearLayout.LayoutParams(mTabSize, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Fragment i is stored under key i, so the BarAdapter's pages line up with the
            // buttons.
            fragmentsArray.append(i, mTabsVector.elementAt(i).fragment);
        }

        tabAdapter = new BarAdapter(getFragmentManager(), fragmentsArray);

        mViewPager = (ViewPager) findViewById(R.id.editItemPager);
        // Swipes also call selectTab, so the selector and the button highlight follow the pager.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {

                EditItemActivity.this.selectTab(position);
            }
        });

        mViewPager.setAdapter(tabAdapter);
        // Selecting index 0 on build starts the selector at offset 0, under the details tab.
        selectTab(0);

    }

    /**
     * Moves the selector, marks only the button at idx as selected and shows that page; callers
     * pass an index within the tab list.
     */
    private void selectTab(int idx) {
        animateBarSelector(idx);
        for (int i = 0; i < mTabsVector.size(); ++i) {
            mTabsVector.elementAt(i).button.setSelected(i == idx);
        }
        mViewPager.setCurrentItem(idx);
    }

    private void animateBarSelector(int index) {

        Rect frame = new Rect();
        mSelectorView.getGlobalVisibleRect(frame);

        // The selector slides from its current translation to index * mTabSize over 200 ms; with
        // 360-pixel tabs, index 2 moves it to 720.
        int to = index * mTabSize;
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(mSelectorView, "translationX", to);
        xAnim.setDuration(200);
        xAnim.setupStartValues();
        xAnim.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void handleReceivedMessage(Context context, Intent intent) {
        // Each message is expected to carry an sb-source string; the source name picks the action,
        // and sb-param carries its data.
        String msgSource = intent.getStringExtra("sb-source");

        Log.d("***", "message->" + msgSource);
        Log.d("***", "attachedFragment->" + detailsFragment);

        if (msgSource.equalsIgnoreCase("BacklightPopup")) {
            // The backlight popup sends the new index as an int, with 0 used if the extra is
            // missing; detailsFragment is the one built in builtDataTabs.
            int newIndex = intent.getIntExtra("sb-param", 0);
            detailsFragment.updateBacklight(newIndex, true);

        } else if (msgSource.equalsIgnoreCase("PINCodeDialog")) {
            // The PIN dialog sends the item to delete; nothing happens when that extra is absent.
            final UnitItem unitItemToDelete = intent.getParcelableExtra("sb-param");
            if (unitItemToDelete != null) {
                CuInterface.deleteUnit(unitItemToDelete, new CuResponseHandler() {

                    @Override
                    public void onReceive(final Object response, final boolean errorFlag) {

                        final Activity activity = EditItemActivity.this;

                        if (activity != null) {
                            // The reply is handled on the UI thread: a failure shows a toast and
                            // keeps the screen open, and success closes it with the fade
                            // transition.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (errorFlag) {
                                        Toast.makeText(EditItemActivity.this,
                                                EditItemActivity.this.getString(R.string.operation_failed),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        EditItemActivity.this.finish();
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    }
                                }
                            });
                        }

                    }
                });
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the communication-loss dialog is shown, back returns false without reaching
            // the base handler, so it does not close the activity.
            if (CommunicationLossDialog.isShown()) {
                return false;
            } else {
                return super.onKeyDown(keyCode, event); // forward all others
            }
        }

        return super.onKeyDown(keyCode, event); // forward all others
    }

}
