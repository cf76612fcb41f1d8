/*
 * Hosts the main screen: a custom action bar with a title and an Edit/Done toggle, a side menu
 * drawer whose callbacks swap fragments into one container, and a background thread that polls the
 * central unit for fresh data. onAttachFragment records whichever fragment is now shown in
 * currentMainFragment and pauses or resumes polling to match, so the drawer handlers mostly set
 * the pause flag before replacing the fragment. Connection changes arrive through an Observer
 * registered in onCreate and removed in onDestroy, and they show or cancel the single dialog kept
 * in alert. Poll results flow through refreshHome, which runs on the UI thread, reconciles the
 * user's role with the unit's, and then tells the home fragment to reload.
 */
package com.norrizo.client;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.dialogs.CommunicationLossDialog;
import com.norrizo.client.dialogs.PINCodeDialog;
import com.norrizo.client.menu.MenuDrawerFragment;
import com.norrizo.client.menu.ScenariosListFragment;
import com.norrizo.client.menu.TechFragment;
import com.norrizo.client.menu.TimersListFragment;
import com.norrizo.client.menu.about.AboutFragment;
import com.norrizo.client.menu.places.PlacesFragment;
import com.norrizo.client.menu.settings.SettingsFragment;
import com.norrizo.client.menu.switchesStatus.StatusFragment;
import com.norrizo.client.menu.switchesStatus.StatusTabFragment;
import com.norrizo.client.menu.users.UserDetailsActivity;
import com.norrizo.client.menu.users.UsersFragment;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.client.widgets.PopupHelper;
import com.norrizo.client.wizards.WizardBaseActivity;
import com.norrizo.data.users.Device;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.utils.Tools;

import java.util.Calendar;
import java.util.Observer;
import java.util.TimeZone;

public class MainActivity extends FragmentActivity implements MenuDrawerFragment.MenuDrawerCallbacks {
  /**
   * The edit button's tag holds the mode: EDIT_TAG means not editing and the button offers Edit,
   * DONE_TAG means editing and it offers Done; isEditMode and onResume read this tag.
   */
  static final String LOG_TAG = "MainActivity";
  static final String EDIT_TAG = "edit";
  static final String DONE_TAG = "done";
  /**
   * Intent extra; when true, onCreate immediately opens the wizard in new-unit mode.
   */
  public static final String NEW_HOME_FLAG = "newHomeFlag";
  /**
   * Cleared in onCreate; stopRefreshTask stops the connection manager only while this is false.
   */
  static boolean onRestartApp = false;

  /**
   * Set true in onCreate and false at the end of onDestroy; on API levels above 16,
   * testActivityInvalidated uses it to decide whether dialogs may still be shown.
   */
  public static boolean active = false;

  Button buttonEdit;
  private Observer networkChanged;

  TextView titleText;
  /**
   * Single dialog shared by the communication-loss and access-forbidden paths; each path either
   * reuses it or replaces it, and it is cancelled when the connection returns or the refresh
   * thread ends.
   */
  CommunicationLossDialog alert = null;

  private HomeFragment mHomeFragment;
  /**
   * Set in onAttachFragment for every attached fragment except the drawer and status tabs; the
   * back key and onResume branch on its type.
   */
  public Fragment currentMainFragment;
  private MenuDrawerFragment mMenuDrawerFragment;
  private RefreshThread mCuRefreshTask;
  private CharSequence mTitle;



  public static String PLACES_INITIATED = "com.norrizo.client.PLACES_INITIATED";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    active = true;
    onRestartApp = false;
    OrLogger.debug("[restartApp]Main Activity Created");
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    setContentView(R.layout.activity_main);

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayUseLogoEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(false);
    // setDisplayOptions(int) replaces the whole option mask, so after this call only the custom
    // view is displayed.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_CUSTOM);

    // Inflate the custom action bar view.
    final View customNav = getLayoutInflater().inflate(R.layout.window_title, null);
    actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);

    // Stored globally so other code can read the screen density without its own DisplayMetrics
    // lookup.
    Globals.densityDpi = dm.densityDpi;

    titleText = ((TextView) customNav.findViewById(R.id.titleText));

    buttonEdit = (Button) customNav.findViewById(R.id.buttonEdit);
    buttonEdit.setVisibility(View.VISIBLE);
    // The tag starts at EDIT_TAG, so the first tap enters edit mode.
    buttonEdit.setTag(EDIT_TAG);
    buttonEdit.setText(getString(R.string.btn_edit));

    // Flips between the two tag states. On the home screen, polling is paused while editing and
    // resumed on Done; on the places screen, the top panel is shown or hidden instead. Other
    // screens only get the label change.
    buttonEdit.setOnClickListener(v -> {
      // The cast is sound because every tag assigned in this class is one of the two String
      // constants.
      if (((String) v.getTag()).equalsIgnoreCase(EDIT_TAG)) {
        buttonEdit.setTag(DONE_TAG);
        buttonEdit.setText(getString(R.string.btn_done));

        if (currentMainFragment instanceof HomeFragment) {
          refreshTaskPause();

          if (mHomeFragment != null)
            mHomeFragment.setEditState(true);
        } else if (currentMainFragment instanceof PlacesFragment) {
          ((PlacesFragment) currentMainFragment).showTopPanel(true);
        }
      } else {
        buttonEdit.setTag(EDIT_TAG);
        buttonEdit.setText(getString(R.string.btn_edit));
        if (currentMainFragment instanceof HomeFragment) {
          refreshTaskResume();

          if (mHomeFragment != null) {
            mHomeFragment.setEditState(false);
          }
        } else if (currentMainFragment instanceof PlacesFragment) {
          ((PlacesFragment) currentMainFragment).showTopPanel(false);
        }
      }
    });

    // Polling starts at once, but each loop pass waits 3000 ms first, so the first request goes
    // out after about three seconds.
    mCuRefreshTask = new RefreshThread();
    mCuRefreshTask.start();

    // arg is cast to Boolean, so the observable must pass the connection state as a Boolean.
    // Reconnection cancels any shown alert; loss shows the reusable loss dialog, whose cancel
    // listener resumes polling.
    networkChanged = (o, arg) -> {
      boolean connected = ((Boolean) arg).booleanValue();
      OrLogger.debug("Main Activity connection : " + connected);
      if (connected) {
        if (alert != null)
          alert.cancel();
      } else
        showCommunicationLossDialog("Reconnecting...");

    };
    // Paired with deleteObserver in onDestroy; without that removal the observable would keep
    // referencing this destroyed activity.
    Globals.connectionManager.getNetworkChangedObserver().addObserver(networkChanged);

    // Main fragment
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    // When this fragment attaches, onAttachFragment sets mHomeFragment, resumes polling and sets
    // the title.
    transaction.replace(R.id.mainContainer, new HomeFragment());
    transaction.commit();

    // menu fragment
    mMenuDrawerFragment = (MenuDrawerFragment) getFragmentManager().findFragmentById(R.id.menu_drawer);
    mMenuDrawerFragment.setUp(R.id.menu_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

    ((ImageButton) customNav.findViewById(R.id.side_menu_button)).setOnClickListener(v ->
    {
      if (mMenuDrawerFragment.isDrawerOpen())
        mMenuDrawerFragment.closeDrawer();
      else
        mMenuDrawerFragment.openDrawer();
    });

    // Default false, so a normal launch skips the wizard.
    if (this.getIntent().getBooleanExtra(NEW_HOME_FLAG, false)) {
      Intent intent = new Intent(this, WizardBaseActivity.class);
      intent.putExtra("ExtraWizardMode", WizardBaseActivity.ExtraWizardMode.NEW_UNIT.value);
      NorriZoApp.app.startActivityIntent(this, intent);
    }
  }

  @Override
  public void onMenuDrawerMain() {

    // Going home resumes polling and hides the edit button; onAttachFragment shows it again for
    // the new HomeFragment if the user may edit switches.
    refreshTaskResume();
    buttonEdit.setVisibility(View.INVISIBLE);

    // Runs against the current mHomeFragment before the new HomeFragment from the transaction
    // below attaches.
    refreshHome();

    mMenuDrawerFragment.closeDrawer();


    FragmentTransaction transaction = getFragmentManager().beginTransaction();

    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    transaction.replace(R.id.mainContainer, new HomeFragment());
    transaction.commit();
  }

  @Override
  public void onMenuDrawerTimers() {
    refreshTaskPause();

    changeTitle(getString(R.string.timers_list_title));

    buttonEdit.setVisibility(View.INVISIBLE);

    Bundle bundle = new Bundle();

    // Passed as a fragment argument so the timers list opens with this flag set to true.
    bundle.putBoolean("editItemActivity Edit mode", true);

    // The list is taken from the cached unit data in Globals.cuData, not fetched again.
    TimersListFragment fragment = TimersListFragment.newInstance().setmTimersList(Globals.cuData.getAllTimers());
    fragment.setArguments(bundle);

    mMenuDrawerFragment.closeDrawer();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    transaction.replace(R.id.mainContainer, fragment);
    transaction.commit();
  }

  @Override
  public void onMenuDrawerScenarios() {

    refreshTaskPause();

    changeTitle(getString(R.string.scenarios_list_title));

    buttonEdit.setVisibility(View.INVISIBLE);

    mMenuDrawerFragment.closeDrawer();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    transaction.replace(R.id.mainContainer, ScenariosListFragment.newInstance().setmScenariosList(Globals.cuData.getAllScenarios()));
    transaction.commit();
  }

  @Override
  public void onMenuDrawerUsers() {

    refreshTaskPause();

    // Administrators see the users list in place. Everyone else goes straight to
    // UserDetailsActivity with a copy of their own email, role, name and devices in
    // userForActions.
    if (Globals.currentUser.role == Role.Administrator) {
      changeTitle(getString(R.string.users_title));

      mMenuDrawerFragment.closeDrawer();

      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      transaction.replace(R.id.mainContainer, new UsersFragment());
      transaction.commit();
    } else {
      NorriZoApp.app.userForActions = new NorriZoUser();

      NorriZoApp.app.userForActions.email = Globals.currentUser.email;
      NorriZoApp.app.userForActions.role = Globals.currentUser.role;
      NorriZoApp.app.userForActions.name = Globals.currentUser.name;
      // This copies the array reference, so userForActions and currentUser share the same devices
      // array.
      NorriZoApp.app.userForActions.devices = Globals.currentUser.devices;

      // A null devices array becomes new Device[1], one slot holding null, so the details screen
      // never receives a null array.
      if (NorriZoApp.app.userForActions.devices == null)
        NorriZoApp.app.userForActions.devices = new Device[1];

      Intent intent = new Intent(this, UserDetailsActivity.class);
      NorriZoApp.app.startActivityIntent(this, intent);
    }

    // Reached on both branches; in the non-administrator branch this is the only place the drawer
    // closes.
    mMenuDrawerFragment.closeDrawer();
  }

  @Override
  public void onMenuDrawerPlaces() {
    refreshTaskPause();

    changeTitle(getString(R.string.places_title));

    // Among the drawer screens here, only Places makes the edit button visible; its toggle drives
    // showTopPanel.
    buttonEdit.setVisibility(View.VISIBLE);

    mMenuDrawerFragment.closeDrawer();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    transaction.replace(R.id.mainContainer, new PlacesFragment());
    transaction.commit();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The dialog is dismissed before the activity goes away so it does not outlive its window.
    if (alert != null) {
      alert.dismiss();
      alert = null;
    }

    Globals.connectionManager.getNetworkChangedObserver().deleteObserver(networkChanged);
    // Called before active is cleared, so the connection manager check in stopRefreshTask still
    // sees this activity.
    stopRefreshTask();

    active = false;
  }

  /**
   * Sets killFlag, which the polling loop checks on each pass, and interrupts the thread. The
   * connection manager is stopped only when the app is not restarting, is not switching
   * activities, and this activity is the app's current one.
   */
  public void stopRefreshTask() {
    Log.i(LOG_TAG, "stopRefreshTask!");

    if (mCuRefreshTask != null) {
      mCuRefreshTask.killFlag = true;
      mCuRefreshTask.interrupt();
    }

    if (!onRestartApp && !NorriZoApp.app.switchingActivities && NorriZoApp.app.getCurrentActivity() == this)
    {
      Globals.connectionManager.stop();
    }
  }

  @Override
  public void onMenuDrawerStatus() {
    refreshTaskPause();

    changeTitle(getString(R.string.status_title));

    buttonEdit.setVisibility(View.INVISIBLE);

    mMenuDrawerFragment.closeDrawer();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    transaction.replace(R.id.mainContainer, new StatusFragment());
    transaction.commit();
  }

  @Override
  public void onMenuDrawerSettings() {
    refreshTaskPause();

    // Settings opens only once the unit has reported a version; otherwise the tap just closes the
    // drawer.
    if (Globals.cuData.CUVersion == null) {
      mMenuDrawerFragment.closeDrawer();

      return;
    }
    changeTitle(getString(R.string.settings_title));

    buttonEdit.setVisibility(View.INVISIBLE);

    mMenuDrawerFragment.closeDrawer();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    transaction.replace(R.id.mainContainer, new SettingsFragment());
    transaction.commit();
  }

  @Override
  public void onMenuDrawerAbout() {
    refreshTaskPause();

    changeTitle(getString(R.string.about_title));

    buttonEdit.setVisibility(View.INVISIBLE);

    mMenuDrawerFragment.closeDrawer();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    transaction.replace(R.id.mainContainer, new AboutFragment());
    transaction.commit();
  }

  @Override
  public void onMenuDrawerTech() {
    refreshTaskPause();
    // The technical screen opens only when Globals.DEBUG_TECH is set.
    if (!Globals.DEBUG_TECH) {
      mMenuDrawerFragment.closeDrawer();
      return;
    }
    changeTitle(getString(R.string.tech_title));

    buttonEdit.setVisibility(View.INVISIBLE);

    mMenuDrawerFragment.closeDrawer();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    transaction.replace(R.id.mainContainer, new TechFragment());
    transaction.commit();
  }

  /**
   * Marshalled to the UI thread because the polling callback calls this from another thread.
   * Nothing happens until cuData exists and has a version. A local Administrator whom the unit now
   * reports as User is downgraded, polling pauses, the forbidden dialog shows, and the method
   * returns without refreshing the fragment. A User whom the unit reports as Administrator is
   * upgraded and shown the edit button and a notice.
   */
  public void refreshHome() {
    Activity activity = this;
    runOnUiThread(() -> {
      if (Globals.cuData != null && Globals.cuData.CUVersion != null) {

        changeTitle(Globals.cuData.name);

        // User and Administrator
        if ((Globals.currentUser.role == Role.Administrator) && (Globals.cuData.role == Role.User)) {
          Globals.currentUser.role = Role.User;
          refreshTaskPause();
          showAccessForbiddenDialog();
          return;
        } else {
          if ((Globals.currentUser.role == Role.User) && (Globals.cuData.role == Role.Administrator)) {
            Globals.currentUser.role = Role.Administrator;
            buttonEdit.setVisibility(View.VISIBLE);
            runOnUiThread(() ->
            {
              AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
              alert_box.setTitle(getString(R.string.title_cu_alert));
              alert_box.setMessage("You have got the Administrator permission!");
              alert_box.setPositiveButton(getString(R.string.btn_continue), (dialog, which) -> {
              });
              alert_box.show();
            });
          }
          // Shown at most once per app run, because the flag is set before the time check. If the
          // first check finds the times equal, no later drift triggers the alert.
          if (!NorriZoApp.app.isShownTimeZoneAlert
                  && UserAccessManager.isAccessEnable(Globals.currentUser, UserAccessManager.NorriZoCriticalFeatures.SHOW_SYNC_TIME_ALERT)) {
            NorriZoApp.app.isShownTimeZoneAlert = true;

            if (Globals.cuData.isCuTimeDifferent() || Globals.cuData.isCuTimeZoneDifferent()) {
              runOnUiThread(() ->
              {
                AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
                alert_box.setTitle(getString(R.string.title_cu_alert));

                alert_box.setMessage(getString(R.string.msg_alert_time_not_synchronized));
                alert_box.setPositiveButton(getString(R.string.btn_continue), (dialog, which) ->
                {
                });
                // The negative button opens the PIN dialog in SYNC_TIME mode instead of just
                // dismissing the alert.
                alert_box.setNegativeButton(getString(R.string.btn_settings), (dialog, which) ->
                {
                  PINCodeDialog pinDialog = new PINCodeDialog(activity, PINCodeDialog.DialogMode.SYNC_TIME);
                  pinDialog.show();
                });
                alert_box.show();
              });
            }
          }
        }

        // Reached only when no downgrade occurred, since that branch returns above.
        if (mHomeFragment != null)
          mHomeFragment.refreshData();
      }
    });
  }

  /**
   * Sends the device's default time zone and its id to the unit. On success, the cached unit
   * fields are overwritten with local values instead of being read back from the unit.
   * hideProgress runs on the callback's thread whether or not the call failed.
   */
  public void syncTime() {
    Activity currentActivity = this;
    Globals.showProgress(currentActivity);
    TimeZone m = TimeZone.getDefault();
    CuInterface.setTimeIntervalSince1970(m, m.getID(), new CuResponseHandler() {
      @Override
      public void onReceive(Object returnValues, boolean errorFlag) {
        if (currentActivity != null) {
          currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!errorFlag) {
                Toast.makeText(currentActivity, getString(R.string.toast_time_updated), Toast.LENGTH_LONG).show();
                TimeZone m = TimeZone.getDefault();

                Calendar c = Calendar.getInstance(m);
                int offset = Tools.getLocalTimeZoneOffset();


                Globals.cuData.timeZoneName = m.getID();
                Globals.cuData.timeZone = offset;
                Globals.cuData.timeStr = Globals.DATE_FORMAT.format(c.getTime());
              } else
                Toast.makeText(currentActivity, getString(R.string.toast_error_time_not_updated), Toast.LENGTH_LONG).show();

            }
          });
        }

        Globals.hideProgress();
      }
    }
    );
  }

  /**
   * The title is stored even when titleText is not yet set.
   */
  public void changeTitle(String theTitle) {
    mTitle = theTitle;

    if (titleText != null)
      titleText.setText(mTitle);
  }


  /**
   * This only sets a flag; the thread keeps looping and sleeps 3000 ms per pass while paused.
   */
  private void refreshTaskPause() {
    if (mCuRefreshTask != null)
      mCuRefreshTask.pauseFlag = true;
  }

  private void refreshTaskResume() {
    if (mCuRefreshTask != null)
      mCuRefreshTask.pauseFlag = false;
  }

  /**
   * Each pass waits 3000 ms; if not paused, it postpones itself when a command went out less than
   * 2000 ms ago, skips when disconnected, and otherwise requests everything from the unit and then
   * waits 10000 ms. The response callback updates answerReceived, the error count and pauseFlag on
   * this object.
   */
  public class RefreshThread extends Thread {
    final MainActivity activity = MainActivity.this;
    public boolean answerReceived = false;
    private volatile boolean killFlag = false;
    volatile boolean pauseFlag = false;
    int networkErrorCount = 0;

    @Override
    public void run() {
      Thread t = Thread.currentThread();
      Log.i(LOG_TAG, "RefreshThread started!");

      while (!killFlag) {
        Globals.wait(3000);
        if (!pauseFlag) {
          try {
            long now = System.currentTimeMillis();
            long lastCommand = CuInterface.lastCommandTime();

            // Example: now = 10000 and lastCommand = 9200 give diff = 800, so the loop waits a
            // further 1200 ms and starts a new pass, which waits another 3000 ms.
            int diff = (int) (now - lastCommand);

            // Another command was sent recently, postpone the refresh
            if (diff < 2000) {
              Globals.wait(2000 - diff);
              continue;
            }
            if (!Globals.connectionManager.isConnectedToCU()) {
              continue;
            }

            if (mHomeFragment != null)
              mHomeFragment.showLightProgress();


            answerReceived = false;

            RefreshThread that = this;
            CuInterface.getAll((returnValues, errorFlag) ->
            {
              // Interrupts the polling thread captured in t when the answer arrives.
              t.interrupt();
              answerReceived = true;
              // A result counts only if the thread was neither killed nor paused meanwhile, the
              // values are non-null and there is no error; a success resets the error streak.
              if (!that.killFlag && !that.pauseFlag && returnValues != null && !errorFlag) {
                that.networkErrorCount = 0;
                refreshHome();
              } else {
                if (errorFlag) {
                  // Post-increment: errors one to three leave the count at 1, 2 and 3; the fourth
                  // reads 3, passes the test and resets it to 0. A successful answer clears the
                  // streak.
                  if (that.networkErrorCount++ >= 3) {
                    that.networkErrorCount = 0;
                    // A handshake error text is treated as lost access; any other error pauses
                    // polling and restarts the connection process with a closure that receives
                    // this thread.
                    if (returnValues != null && returnValues.toString().startsWith("error:SSLHandshakeException"))
                      showAccessForbiddenDialog();
                    else {
                      // Stops here if the activity is gone, so no reconnect starts for a dead
                      // screen.
                      if (testActivityInvalidated()) {
                        return;
                      }

                      that.pauseFlag = true;
                      Globals.connectionManager.initiateConnectionProcess(Globals.currentCentralUnit, new MainActivityRefreshThreadClosure(that));
                    }
                  }
                }

              }
            });

            // Pause after each request before the next pass.
            Globals.wait(10000);
          } catch (Exception e) {
            Log.i(LOG_TAG, "RefreshThread exception!");
            e.printStackTrace();
          }
        }
      }
      // Runs once the kill flag ends the loop, so the thread does not leave the shared dialog
      // open.
      if (alert != null)
        alert.cancel();

      Log.i(LOG_TAG, "RefreshThread ended!");
    }
  }

  /**
   * On API 16 and lower it uses isFinishing; newer levels use the static active flag set in
   * onCreate and onDestroy.
   */
  protected boolean testActivityInvalidated() {
    if (Build.VERSION.SDK_INT <= 16)
      return isFinishing();
    return !active;
  }

  /**
   * Any existing alert is dismissed and replaced, and no cancel listener is attached, so
   * cancelling this dialog does not resume polling.
   */
  final void showAccessForbiddenDialog() {
    if (testActivityInvalidated())
      return;

    Activity that = this;
    runOnUiThread(() -> {
      if (alert != null) {
        alert.dismiss();
        alert = null;

      }

      alert = new CommunicationLossDialog(that, false);

      // The unit's name is embedded in the message, so Globals.cuData must be set when this runs.
      alert.setMassage("You can't access the <<" + Globals.cuData.name + ">> as Administrator, please restart and try access as User.");
      alert.show();


    });
  }

  /**
   * Reuses the existing alert if there is one, so the cancel listener that resumes polling is
   * attached only when the dialog is first created here. A null message keeps the previous text.
   */
  final void showCommunicationLossDialog(String message) {

    if (testActivityInvalidated())
      return;

    Activity that = this;
    runOnUiThread(() -> {
      if (alert == null) {
        alert = new CommunicationLossDialog(that, true);
        alert.setOnCancelListener(dialog -> refreshTaskResume());
      }

      if (message != null)
        alert.setMassage(message);

      alert.show();


    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    OrLogger.debug("onKeyDown : " + KeyEvent.keyCodeToString(keyCode));
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:

        break;
      case KeyEvent.KEYCODE_BACK:
        // On the listed secondary screens, back returns to home and skips the default handling.
        if (!(currentMainFragment instanceof HomeFragment)) {
          if ((currentMainFragment instanceof BaseSlideAnimatedFragment) ||
                  (currentMainFragment instanceof ScenariosListFragment) ||
                  (currentMainFragment instanceof TimersListFragment) ||
                  (currentMainFragment instanceof StatusFragment)) {
            onMenuDrawerMain();
            return false;
          }
        }

        // On home, back first closes an open drawer, then leaves edit mode and closes the
        // add-switch popup. Only when neither applies does the default back handling run.
        if (mMenuDrawerFragment.isDrawerOpen()) {
          mMenuDrawerFragment.closeDrawer();
          return false;
        } else if (mHomeFragment.getEditState()) {
          mHomeFragment.setEditState(false);

          PopupHelper.closeAddSwitchPopup();
          return false;
        }

        break;
      default:

        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Refreshes whichever screen is showing. On home with the button in Edit mode, polling is
   * resumed, or a new thread is started if none exists. While editing, polling stays paused and a
   * single fetch refreshes the data.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (currentMainFragment instanceof HomeFragment) {

      Globals.connectionManager.reconnectIfNeeded();

      if (buttonEdit.getTag().equals(EDIT_TAG)) {
        if (mCuRefreshTask != null) {
          mCuRefreshTask.pauseFlag = false;
        } else {
          mCuRefreshTask = new RefreshThread();
          mCuRefreshTask.start();
        }
      } else {
        refreshTaskPause();
        {

          CuInterface.getAll((returnValues, errorFlag) ->
          {
            refreshHome();
          });
        }

      }
    } else if (currentMainFragment instanceof UsersFragment) {
      // The users screen shows progress and then receives either the list or null together with
      // the error flag.
      UsersFragment usersFramgent = (UsersFragment) currentMainFragment;
      usersFramgent.showProgress();

      CuInterface.getUserList((returnValues, errorFlag) ->
      {
        runOnUiThread(() -> {
          if (!errorFlag) {
            NorriZoUser[] usersList = (NorriZoUser[]) returnValues;
            usersFramgent.refreshListWithData(usersList, errorFlag);
          } else {
            usersFramgent.refreshListWithData(null, errorFlag);
          }
        });
      });
    } else if (currentMainFragment instanceof ScenariosListFragment) {
      CuInterface.getAll((returnValues, errorFlag) ->
      {
        runOnUiThread(() -> {
          // Checked again because the screen may have changed before the answer arrived.
          if (currentMainFragment instanceof ScenariosListFragment)
            ((ScenariosListFragment) currentMainFragment).refreshList(Globals.cuData.getAllScenarios());
        });
      });
    } else if (currentMainFragment instanceof TimersListFragment) {
      CuInterface.getAll((returnValues, errorFlag) ->
      {
        runOnUiThread(() -> {
          if (currentMainFragment instanceof TimersListFragment)
            ((TimersListFragment) currentMainFragment).refreshList(Globals.cuData.getAllTimers());
        });
      });
    }

    // Paired with the unregister in onPause, so local broadcasts are handled only while the
    // activity is in the foreground.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("norrizo-local-broadcast-messages"));
  }

  @Override
  protected void onPause() {
    // Polling pauses whenever the activity leaves the foreground; the thread is stopped only in
    // onDestroy.
    refreshTaskPause();

    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    super.onPause();
  }


  /**
   * The receiver is built once per activity instance and is given a reference to this activity.
   */
  protected BroadcastReceiver mMessageReceiver = new MainActivityMessageReceiver(this);


  public boolean isOnHomeScreen() {
    return (currentMainFragment != null && (currentMainFragment instanceof HomeFragment));
  }

  /**
   * True only when the button exists and its tag is DONE_TAG; a missing button or a null tag both
   * count as not editing.
   */
  public boolean isEditMode() {
    if (buttonEdit != null) {
      if (buttonEdit.getTag() != null)
        return buttonEdit.getTag().equals(DONE_TAG);
      else
        return false;
    } else
      return false;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    Window window = getWindow();
    // Sets the window's pixel format to 32-bit RGBA once it is attached.
    window.setFormat(PixelFormat.RGBA_8888);
  }


  @Override
  public void onAttachFragment(Fragment fragment) {
    Log.d(LOG_TAG, "onAttachFragment->" + fragment);
    // The drawer and status tab fragments are excluded so they never replace the main-screen
    // fragment in currentMainFragment.
    if (!((fragment instanceof MenuDrawerFragment) ||
            (fragment instanceof StatusTabFragment)))
      currentMainFragment = fragment;

    if (fragment instanceof HomeFragment) {
      mHomeFragment = (HomeFragment) fragment;
      refreshTaskResume();


      // buttonEdit can still be null here, because the drawer fragment declared in the layout
      // attaches during setContentView, before onCreate looks up the button.
      if (buttonEdit != null) {
        if (!UserAccessManager.isAccessEnable(Globals.currentUser, UserAccessManager.NorriZoCriticalFeatures.EDIT_SWITCHES)) {
          buttonEdit.setVisibility(View.INVISIBLE);
        } else {
          buttonEdit.setVisibility(View.VISIBLE);
        }
      }
      changeTitle(Globals.cuData.name);
    } else {
      refreshTaskPause();
    }

    // Each attach resets the button to Edit mode, so a new screen never starts with the Done state
    // of the previous one.
    if (buttonEdit != null) {
      buttonEdit.setTag(EDIT_TAG);
      buttonEdit.setText(getString(R.string.btn_edit));
    }

    // The users screen always hides the edit button, whatever the earlier steps set.
    if (currentMainFragment != null && currentMainFragment instanceof UsersFragment) {
      if (buttonEdit != null)
        buttonEdit.setVisibility(View.INVISIBLE);
    }
  }

}
