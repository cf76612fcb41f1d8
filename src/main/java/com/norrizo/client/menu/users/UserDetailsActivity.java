/*
 * Shows a tabbed details screen for the user held in the shared userForActions record. onCreate
 * builds two TabContainer entries, for info and devices. It adds a third, services tab only when
 * CuVersion reports remote-service support and the signed-in user is an Administrator. Each tab
 * gets an equal-width header button, and the fragments go to a BarAdapter behind a ViewPager.
 * Header clicks and pager swipes both end in selectTab, which slides the underline selector, marks
 * one button selected and syncs the page. handleReceivedMessage reacts to PINCodeDialog broadcasts
 * by deleting a user or a device through CuInterface, then shows either a last-admin alert or a
 * progress dialog.
 */
package com.norrizo.client.menu.users;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrizo.client.CuVersion;
import com.norrizo.client.Globals;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.NorriZoBaseActivity;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.users.DeleteDeviceParams;
import com.norrizo.client.dialogs.DialogHelper;
import com.norrizo.client.dialogs.ProgressDialog;
import com.norrizo.client.widgets.BarAdapter;
import com.norrizo.data.users.Device;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;

import java.util.Vector;

public class UserDetailsActivity extends NorriZoBaseActivity {

    /**
     * Ties a tab's header button, its page fragment and its label together; a container's position
     * in mTabsVector is also its pager page index and its button tag.
     */
    public static class TabContainer {
        Button button;
        Fragment fragment;
        String name;
    }

    private LinearLayout mTabsBar;
    /**
     * Tabs in display order, filled once in onCreate; its size sets the tab width and bounds the
     * selection loop in selectTab.
     */
    private Vector<TabContainer> mTabsVector = new Vector<TabContainer>();
    private View mSelectorView;
    /**
     * Width in pixels of one tab header and of the selector bar, used to compute the selector's
     * horizontal offset.
     */
    private int mTabSize;

    UserInfoFragment userInfoFragment;
    UserDevicesFragment userDevicesFragment;
    /**
     * Stays null unless the services tab is added in onCreate.
     */
    ExternalServicesFragment externalServicesFragment;
    BarAdapter tabAdapter;
    protected TextView mTitleTextView; // actionBar title
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_user_details);

        ImageButton backButton = findViewById(R.id.backButton);
        ImageButton closeButton = findViewById(R.id.closeButton);
        // Only the back button is used here; INVISIBLE keeps the close button's space in the bar
        // so the title stays in place.
        closeButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                UserDetailsActivity.this.finish();
            }
        });
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mTitleTextView.setText(getString(R.string.user_details_title));
        mTabsBar = findViewById(R.id.tabsBar);
        mSelectorView = findViewById(R.id.selectorView);

        userInfoFragment = new UserInfoFragment();
        userDevicesFragment = new UserDevicesFragment();

        TabContainer container1 = new TabContainer();
        container1.name = getString(R.string.tab_user_info);
        container1.fragment = userInfoFragment;
        mTabsVector.add(container1);

        TabContainer container2 = new TabContainer();
        container2.name = getString(R.string.tab_user_devices);
        container2.fragment = userDevicesFragment;
        mTabsVector.add(container2);

        // Both conditions must hold for the third tab, so the tab count and the tab width depend
        // on them.
        if (CuVersion.isCuSupportRemoteServices() && Globals.currentUser.role == Role.Administrator) {
            externalServicesFragment = new ExternalServicesFragment();
            TabContainer container3 = new TabContainer();
            container3.name = getString(R.string.tab_user_services);
            container3.fragment = externalServicesFragment;
            mTabsVector.add(container3);
        }


        // Keys are tab indices 0..n-1, the same values stored as button tags, so a clicked index
        // and a page position name the same fragment.
        SparseArray<Fragment> pagerArray = new SparseArray<Fragment>(mTabsVector.size());

        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);

        // Splits the full display width evenly. For example, 1080 px with three tabs gives 360 px
        // each, and with two tabs 540 px; integer division drops any leftover pixels.
        mTabSize = p.x / mTabsVector.size();
        // set the size of the selector
        mSelectorView.setLayoutParams(new LinearLayout.LayoutParams(mTabSize, 4));
        LinearLayout layout;
        Button b;
        // loop over tabs
        for (int i = 0; i < mTabsVector.size(); i++) {
            // inflate layout
            layout = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_layout, null);
            // add layout to bar
            mTabsBar.addView(layout);
            // retrieve child button
            b = layout.findViewById(R.id.tabHeaderButton);
            // store the button in its tab container
            mTabsVector.elementAt(i).button = b;
            b.setText(mTabsVector.elementAt(i).name);
            // set button tag (index)
            b.setTag(i);
            // set click listener
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set above is an Integer index, so clicking a header takes the same
                    // path as swiping to that page.
                    final int index = Integer.valueOf((Integer) v.getTag());
                    selectTab(index);
                }
            });
            // set layout params
            layout.setLayoutParams(new LinearLayout.LayoutParams(mTabSize, LinearLayout.LayoutParams.WRAP_CONTENT));
            // add desired fragment to pager array at specific index (same as button index)
            pagerArray.append(i, mTabsVector.elementAt(i).fragment);
        }

        // The framework fragment manager is used because the tabs hold android.app.Fragment
        // instances.
        tabAdapter = new BarAdapter(getFragmentManager(), pagerArray);

        mViewPager = findViewById(R.id.editItemPager);
        // Swipes also reach selectTab, so header state follows the pager whichever way the page
        // changes; selectTab's own setCurrentItem then targets the page already shown.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        mViewPager.setAdapter(tabAdapter);
        // Starts on the info tab with the selector at offset 0.
        selectTab(0);
    }

    /**
     * Shared by header clicks, swipes and onCreate. It moves the selector, leaves only the button
     * at index selected, and shows the matching page; index is expected to be a valid tab index.
     */
    private void selectTab(final int index) {
        animateBarSelector(index);
        for (int i=0;i<mTabsVector.size();i++)  {
                mTabsVector.elementAt(i).button.setSelected ( i==index );
        }
        mViewPager.setCurrentItem(index);
    }

    /**
     * Animate bar selector.
     */
    private void animateBarSelector(final int index) {

        Rect frameGrigten = new Rect();
        mSelectorView.getGlobalVisibleRect(frameGrigten);

        // Target offset from the selector's laid-out start: tab index times tab width, e.g. index
        // 2 with 360 px tabs gives 720 px.
        int position = index * (mTabSize );

        // Only an end value is given, so setupStartValues reads the current translationX and the
        // bar glides from the previously selected tab over 200 ms.
        ObjectAnimator anime = ObjectAnimator.ofFloat(mSelectorView, "translationX", new float[]{(position)});
        anime.setDuration(200);
        anime.setupStartValues();

        anime.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
       // Only accounts with the plain User role refetch their own record on each resume; other
       // roles keep whatever userForActions already holds.
       if(Globals.currentUser.role == Role.User) {
            userInfoFragment.showProgress();
            CuInterface.getUserInfo(new CuResponseHandler() {
                @Override
                public void onReceive(Object response, boolean error) {
                    if(!error){
                        NorriZoUser user = (NorriZoUser) response;
                        // Copies only name, email and devices into the shared record, so fields
                        // such as key or expirationTime keep their earlier values.
                        NorriZoApp.app.userForActions.name = user.name;
                        NorriZoApp.app.userForActions.email = user.email;
                        NorriZoApp.app.userForActions.devices = user.devices;

                        final UserDetailsActivity activity = UserDetailsActivity.this;
                        if(activity != null) {
                            // Fragment list refreshes are posted to the UI thread because they
                            // redraw views.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userInfoFragment.notifyDataSetChanged();
                                    userDevicesFragment.notifyDataSetChanged();

                                }
                            });
                        }
                    }
                    // Runs after success and after error alike, so the info spinner clears once
                    // any response arrives.
                    userInfoFragment.hideProgress();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the devices fragment's inline spinner with a progress dialog after a device delete
     * is accepted; when the dialog reports its end, the devices fragment steps back via
     * performBack.
     */
    private void showDeviceWaitDialog() {

        userDevicesFragment.hideProgress();

        String[] caption = {"Working..."};
        // One caption paired with one percentage value for the progress dialog.
        int[] percentage = {10};

        DialogHelper.getInstance().showProgressBarDialog(
            new ProgressDialog.StateHandler() {
                @Override
                public void onActionEnd() {
                    userDevicesFragment.performBack();
                }

                @Override
                public Activity getActivity() {
                    return UserDetailsActivity.this;
                }
            },
            "Wait a few seconds, the Central Unit is removing the device from the list!",
            caption, percentage );
    }

    /**
     * Same flow as showDeviceWaitDialog, but for a deleted user: it is posted through
     * runOnUiThread and ends with the info fragment's performBack.
     */
    private void showUserWaitDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                userInfoFragment.hideProgress();

                String[] caption = {"Working..."};
                int[] percentage = {10};

                DialogHelper.getInstance().showProgressBarDialog(
                        new ProgressDialog.StateHandler() {
                            @Override
                            public void onActionEnd() {
                                userInfoFragment.performBack();
                            }

                            @Override
                            public Activity getActivity() {
                                return UserDetailsActivity.this;
                            }
                        },
                        "Wait until the Central Unit removes the user and his certificates!",
                        caption, percentage );
            }
        });


    }

    @Override
    public void handleReceivedMessage(Context context, Intent intent) {
        // Broadcasts carry their origin in sb-source and the affected object in sb-param; only
        // messages from PINCodeDialog are acted on.
        String sbSource  = intent.getStringExtra("sb-source");
        Log.d("UserDetailActivity", "message->" + sbSource);

        if(sbSource.equalsIgnoreCase("PINCodeDialog")){

            Parcelable sbParam = intent.getParcelableExtra("sb-param");
            if(sbParam != null){
                // The parcel's type picks the action: a user object deletes that user, a Device
                // deletes one device, and any other type is ignored.
                if(sbParam instanceof NorriZoUser) {
                    Log.d("UserDetailActivity", "user->" + sbSource);
                    userInfoFragment.showProgress();
                    CuInterface.deleteUser((NorriZoUser) sbParam, new CuResponseHandler() {
                        @Override
                        public void onReceive(Object response, boolean error) {
                            // On a transport error only the spinner is cleared and nothing else is
                            // shown.
                            if (error) {
                                userInfoFragment.hideProgress();
                                return;
                            }

                            if (response instanceof CuStatusResponse) {
                                // A LastAdminError status shows the last-admin alert instead of
                                // the wait dialog; posting through the title view runs the alert
                                // on the UI thread after 500 ms.
                                if (((CuStatusResponse) response).status == CuStatusResponse.OperationStatus.LastAdminError) {
                                    mTitleTextView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            userInfoFragment.hideProgress();
                                            AlertDialog.Builder alert = new AlertDialog.Builder(UserDetailsActivity.this);
                                            alert.setTitle(getString(R.string.title_last_admin_alert));
                                            alert.setMessage(getString(R.string.msg_last_admin));
                                            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            alert.show();
                                        }
                                    }, 500);
                                } else {
                                    showUserWaitDialog();
                                }
                            } else {
                                // A response that is not a CuStatusResponse is also treated as
                                // accepted and opens the wait dialog.
                                showUserWaitDialog();

                            }
                        }
                    });
                }else if(sbParam instanceof Device){
                    Log.d("UserDetailActivity", "device->" + sbSource);
                    userDevicesFragment.showProgress();
                    // The request names both the device id and the owner's email;
                    // UserDevicesFragment stamps that email on the Device before it opens the PIN
                    // dialog.
                    DeleteDeviceParams deleteDeviceParams = new DeleteDeviceParams();
                    deleteDeviceParams.deviceId = ((Device) sbParam).id;
                    deleteDeviceParams.userEmail = ((Device) sbParam).userEmail;
                    CuInterface.deleteDevice(deleteDeviceParams, new CuResponseHandler() {
                        @Override
                        public void onReceive(Object response, boolean error) {
                            // As with user deletion, an error only clears the devices spinner.
                            if (error) {
                                userDevicesFragment.hideProgress();
                                return;
                            }
                            if (response instanceof CuStatusResponse) {
                                if (((CuStatusResponse) response).status == CuStatusResponse.OperationStatus.LastAdminError) {
                                    // Same last-admin handling as the user branch, but the alert
                                    // is delayed by 1000 ms.
                                    mTitleTextView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            userDevicesFragment.hideProgress();
                                            AlertDialog.Builder alert = new AlertDialog.Builder(UserDetailsActivity.this);
                                            alert.setTitle(getString(R.string.title_last_admin_alert));
                                            alert.setMessage(getString(R.string.msg_last_admin));
                                            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            alert.show();
                                        }
                                    }, 1000);

                                } else {
                                    showDeviceWaitDialog();
                                }


                            } else {
                                // A non-status response counts as accepted, as in the user branch.
                                showDeviceWaitDialog();

                            }
                        }
                    });
                }
            }
        }
    }
}
