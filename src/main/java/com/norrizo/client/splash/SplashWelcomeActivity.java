/*
 * Runs app startup until a central unit is chosen and connected. After permissions pass,
 * continueStartup shows SplashFragment. lookForCentralUnits, started once the terms dialog is
 * accepted, picks a unit from the launch mac parameter, the last known unit, a one-time backup
 * restore or a Wi-Fi scan, then checks this device's registration with it. Registered units go
 * through flowRegisteredCUDefault and getAllFromCurrentCU to MainActivity or WelcomeFragment; the
 * rest end in RegisterDeviceFragment, SelectCUFragment or CUNotFoundFragment. State is shared
 * through Globals and the static currentFragment, and most steps run on worker threads or network
 * callbacks.
 */
package com.norrizo.client.splash;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.MainActivity;
import com.norrizo.client.PermissionsManager;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.UserAccessManager;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.connection.ConnectionErrorType;
import com.norrizo.client.cuInterface.connection.CuConnectionManager;
import com.norrizo.client.cuInterface.connection.FindCentralUnitsTask;
import com.norrizo.client.dialogs.TermsDialog;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.network.NetworkListenerInterface;
import com.norrizo.client.widgets.BaseSlideAnimatedFragment;
import com.norrizo.data.BackupRestorePlaces;
import com.norrizo.data.CuData;
import com.norrizo.utils.StringTools;

import java.util.ArrayList;

public class SplashWelcomeActivity extends Activity {

    /**
     * Passed by WelcomeFragment as the last argument of AnimatorHelper.animateLogo.
     */
    public int logoTopY;
    /**
     * Static so the static showRegistrationForm and callbacks on other threads can reach it;
     * onAttachFragment sets it to the latest attached fragment and onDestroy clears it, so it may
     * be null.
     */
    public static Fragment currentFragment;
    /**
     * The mac query parameter of the launching intent's data URI; when non-null,
     * lookForCentralUnits selects the stored unit with that mac instead of the last used one.
     */
    protected String paramMac;
    public TextView techView = null;
    /**
     * Cancelled in onDestroy when non-null.
     */
    private FindCentralUnitsTask findCentralUnits = null;
    /**
     * Set to this in onCreate; flowRegisteredCUDefault's callbacks use it for the registration
     * form and the invalidation check.
     */
    public SplashWelcomeActivity mActivity;

    /**
     * Limits backup restoration to one attempt per activity instance, so the recursive
     * lookForCentralUnits after a restore that yields no known units goes to a scan instead of
     * restoring again.
     */
    private boolean sdRestoreTry = false;


    /**
     * Receives the number of units the Wi-Fi scan found and branches on 0, 1 or more on the UI
     * thread.
     */
    FullCUScanInWifiListener fullCUScanInWifiListener = new FullCUScanInWifiListener() {
        @Override
        public void onSearchFinished(final int numOfCuFound) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("***", "searchFinished->" + (numOfCuFound == 0));
                    Log.d("***", "searchFinished(currentFragment)->" + currentFragment);
                    // No unit found: the splash content is hidden before CUNotFoundFragment fades
                    // in over it.
                    if (numOfCuFound == 0) {
                        if (SplashWelcomeActivity.currentFragment instanceof SplashFragment) {
                            ((SplashFragment) SplashWelcomeActivity.currentFragment).setContentVisible(false);
                        }
                        getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                            .replace(R.id.container, new CUNotFoundFragment())
                            .commit();

                    } else if (numOfCuFound == 1) {
                        // A single unit is handled on a new thread because it reads stored places
                        // and starts a network registration check.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                CuData cu = FullCUScanInWifi.getInstance().getCuData(0);
                                Globals.currentCentralUnit = new CentralUnitLocal(cu);
                                // Index -1 means the unit is new: it is stored and sent straight
                                // to the registration flow without a registration check. Otherwise
                                // the stored instance replaces the scanned one, so saved user data
                                // can be loaded into it.
                                int index = NorriZoApp.app.isCUKnown(Globals.currentCentralUnit);
                                if (index == -1) {
                                    NorriZoApp.app.addAsKnown(Globals.currentCentralUnit);
                                    flowNotRegisteredCU();
                                } else {
                                    Globals.currentCentralUnit = NorriZoApp.app.getKnownPlace(index);
                                    // User info is loaded only when testSecuredStorage passes.
                                    if (Globals.currentCentralUnit.testSecuredStorage(SplashWelcomeActivity.this)) {
                                        Globals.currentCentralUnit.loadUserInfo(SplashWelcomeActivity.this);
                                    }
                                    // An error reply is treated as "not registered" and leads to
                                    // registration; success leads to the connect flow.
                                    CuInterface.checkDeviceRegistration(new CuResponseHandler() {

                                        @Override
                                        public void onReceive(Object result, boolean isError) {
                                            if (isError) {
                                                flowNotRegisteredCU();
                                            } else {
                                                flowRegisteredCUDefault();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        // Two or more units: nothing happens when no fragment is attached, and the
                        // picker is shown only while that fragment still has an activity.
                        if (SplashWelcomeActivity.currentFragment == null) {
                            return;
                        }
                        if (SplashWelcomeActivity.currentFragment instanceof SplashFragment) {
                            ((SplashFragment) SplashWelcomeActivity.currentFragment).setContentVisible(false);
                        }
                        if (SplashWelcomeActivity.currentFragment.getActivity() != null) {
                            getFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                                .replace(R.id.container, new SelectCUFragment())
                                .commit();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Granted permissions resume startup; otherwise the activity finishes and System.exit ends
        // the whole process.
        if (PermissionsManager.handlePermissionsResults(this, requestCode, permissions, grantResults)) {
            runOnUiThread(() -> continueStartup());

        } else {
            runOnUiThread(() -> {
                finish();
                System.exit(0);
            });
        }
    }

    protected boolean testActivityInvalidated() {
        // isDestroyed exists only from API 17, so older versions fall back to isFinishing.
        if (Build.VERSION.SDK_INT > 16) {
            return isDestroyed();
        } else {
            return isFinishing();
        }
    }

    protected void showTermsDialog() {
        final TermsDialog alert = new TermsDialog(this);
        alert.agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit writes synchronously and returns whether the write succeeded; only then
                // does the search start and the dialog close, so a failed write leaves the dialog
                // open.
                boolean agree = SplashWelcomeActivity.this.getSharedPreferences("com.norrizo.client.TERMS", MODE_PRIVATE).edit()
                    .putBoolean("com.norrizo.client.AGREE", true)
                    .commit();
                if (agree) {
                    SplashWelcomeActivity.this.lookForCentralUnits();
                    alert.cancel();
                }

            }
        });
        alert.show();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Keeps the static currentFragment pointing at the fragment attached last, which the back
        // key and network callbacks act on.
        SplashWelcomeActivity.currentFragment = fragment;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    //
    // PROTECTED\PUBLIC METHODES
    //
    // ///////////////////////////////////////////////////////////////////////////////////////

    public void continueStartup() {
        // Called from onCreate or after the permission result. SplashFragment is added only when
        // the container is empty, so a recreated activity whose restored fragment is already there
        // does not stack a second one.
        setContentView(R.layout.activity_splash_welcome);
        if (getFragmentManager().findFragmentById(R.id.container) == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new SplashFragment()).commit();
        }
    }
    // ///////////////////////////////////////////////////////////////////////////////////////
    //
    // OVERRIDE METHODES
    //
    // ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        OrLogger.debug("[restartApp]Splash Activity Created");

        mActivity = this;
        Intent intent = getIntent();
        try {
            // getData() is null for a plain launch, which throws and lands in the catch;
            // userForActions is cleared only there. A URI without a mac parameter returns null
            // without throwing, so userForActions is then left as it was.
            paramMac = intent.getData().getQueryParameter("mac");
        } catch (Exception ex) {
            paramMac = null;
            NorriZoApp.app.userForActions = null;
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // When permissions are still being requested, startup continues from onRequestPermissionsResult
        if ((savedInstanceState == null) && PermissionsManager.checkPermissions(this)) {

        } else {
            // Reached for every restored instance, and for a fresh launch when checkPermissions
            // returns false.
            continueStartup();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps later callbacks from acting on a fragment of this
        // destroyed activity.
        if (findCentralUnits != null) {
            findCentralUnits.cancel(true);
        }
        currentFragment = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("TEST", "onKeyDown->" + keyCode);
        Log.i("TEST", "event->" + event);
        // Back on a BaseSlideAnimatedFragment runs the fragment's own back step and skips
        // super.onKeyDown, so the activity's default back handling does not run; other keys and
        // fragments get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (currentFragment != null && currentFragment instanceof BaseSlideAnimatedFragment) {
                BaseSlideAnimatedFragment f = (BaseSlideAnimatedFragment) currentFragment;
                f.performBackWithoutFadeAnimation();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    //
    // SEARCH FOR CU
    //
    // ///////////////////////////////////////////////////////////////////////////////////////

    protected void lookForCentralUnits() {

        // Runs on a new thread. Order of choice: with known units and a mac parameter, the
        // matching unit goes straight to the registration form, and no match means a scan; without
        // a mac, the last known unit gets a registration check, and none means a scan. With no
        // known units, a backup is restored once and the decision repeats.
        new Thread(new Runnable() {

            @Override
            public void run() {

                NorriZoApp.app.loadPlacesArray();
                if (NorriZoApp.app.isHaveKnownCU()) {
                    if (paramMac != null) {
                        int cUminIndes = NorriZoApp.app.getCUindexByMac(paramMac);
                        if (cUminIndes != -1) {
                            Globals.currentCentralUnit = NorriZoApp.app.getKnownPlace(cUminIndes);
                            showRegistrationForm(SplashWelcomeActivity.this);
                        } else {
                            Globals.trace("connect", "No last cu, searching for cu");
                            FullScanCuInWifi();
                        }

                    } else {
                        Globals.currentCentralUnit = NorriZoApp.app.getLastKnownCU();
                        if (Globals.currentCentralUnit != null) {
                            if (Globals.currentCentralUnit.testSecuredStorage(SplashWelcomeActivity.this)) {
                                Globals.currentCentralUnit.loadUserInfo(SplashWelcomeActivity.this);
                            }
                            CuInterface.checkDeviceRegistration(new CuResponseHandler() {

                                @Override
                                public void onReceive(Object result, boolean isError) {
                                    if (isError) {
                                        flowNotRegisteredCU();
                                    } else {
                                        flowRegisteredCUDefault();
                                    }
                                }
                            });
                        } else {
                            Globals.trace("connect", "No last cu, searching for cu");
                            FullScanCuInWifi();
                        }
                    }
                } else {
                    OrLogger.debug("isHaveKnownCU = false sdRestoreTry:" + sdRestoreTry);
                    if (!sdRestoreTry) {
                        BackupRestorePlaces places = new BackupRestorePlaces();
                        if (places.isContainBackupFile()) {
                            OrLogger.debug("ContainBackupFile");
                            sdRestoreTry = true;
                            boolean restore = places.restorePlacesAndPermisions(SplashWelcomeActivity.this);
                            OrLogger.debug("Restore " + (restore ? "OK!" : "FAILED!"));
                            // The second pass runs with sdRestoreTry true, so whether the restore
                            // worked or not it either finds stored units or falls through to a
                            // scan.
                            lookForCentralUnits();
                        } else {
                            Globals.trace("connect", "No last cu, searching for cu");

                            FullScanCuInWifi();
                        }
                    } else {
                        Globals.trace("connect", "No last cu, searching for cu");
                        FullScanCuInWifi();
                    }
                }
            }
        }).start();
    }

    private void FullScanCuInWifi() {
        // The shared listener is registered on the singleton scanner before scan is called, so the
        // result reaches fullCUScanInWifiListener.
        FullCUScanInWifi.getInstance().setFullCUScanInWifiListener(fullCUScanInWifiListener).scan();
    }

    protected boolean updateInternalIpIsNeed() {
        for (CuData cu : FullCUScanInWifi.getInstance().getmCUlist()) {
            if (cu.mac.equalsIgnoreCase(Globals.currentCentralUnit.mac) && !cu.CUIP.equalsIgnoreCase(Globals.currentCentralUnit.CUIP)) {
                Globals.currentCentralUnit.updateWithCentralUnitInfo(cu, false);
                NorriZoApp.app.addOrUpdatePlace(Globals.currentCentralUnit);
                return true;
            }
        }
        return false;

    }

    /**
     * The local address is refreshed from the scan first, then the unit is queried over HTTPS in
     * Internal mode. Success records whether it has no users yet and opens RegisterDeviceFragment;
     * an error opens CUNotFoundFragment.
     */
    protected void flowNotRegisteredCU() {

        updateInternalIpIsNeed();

        Globals.connectionManager.setConnectionType(CuConnectionManager.ConnectionType.HTTPS, CuConnectionManager.ConnectionMode.Internal);
        CuInterface.find(new CuResponseHandler() {

            @Override
            public void onReceive(Object result, boolean isError) {
                // Progress is hidden on the UI thread before either branch, since this callback
                // may arrive on another thread.
                if (currentFragment != null && currentFragment instanceof BaseSlideAnimatedFragment) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((BaseSlideAnimatedFragment) currentFragment).hideProgress();
                        }
                    });
                }
                if (!isError) {
                    CuData cuData = (CuData) result;
                    Globals.currentCentralUnit.isFirstUser = cuData.NoUsers;
                    getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                        .replace(R.id.container, new RegisterDeviceFragment())
                        .commit();
                } else {
                    if (SplashWelcomeActivity.currentFragment instanceof SplashFragment) {
                        ((SplashFragment) SplashWelcomeActivity.currentFragment).setContentVisible(false);
                    }
                    getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                        .replace(R.id.container, new CUNotFoundFragment())
                        .commit();
                }
            }
        });
    }

    protected void flowRegisteredCUDefault() {
        // On connect, full data is fetched. An SSL handshake failure is treated as a registration
        // problem and shows the registration form. Other failures show CUNotFoundFragment unless
        // the activity is already destroyed or finishing.
        Globals.connectionManager.initiateConnectionProcess(Globals.currentCentralUnit, new CuConnectionManager.CuConnectionListener() {

            @Override
            public void onConnect(CuConnectionManager.ConnectionMode mode) {
                safeHideProgressBar();
                getAllFromCurrentCU();
            }

            @Override
            public void onFailed(ConnectionErrorType reason) {
                safeHideProgressBar();
                if (reason == ConnectionErrorType.SSLHandshakeFail) {
                    showRegistrationForm(mActivity);
                } else {
                    if (!testActivityInvalidated(mActivity)) {
                        if (SplashWelcomeActivity.currentFragment instanceof SplashFragment) {
                            ((SplashFragment) SplashWelcomeActivity.currentFragment).setContentVisible(false);
                        }
                        getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                            .replace(R.id.container, new CUNotFoundFragment())
                            .commit();
                    }
                }
            }
        });

    }

    /**
     * Same check as the instance version, but a null activity also counts as invalidated, so
     * callbacks holding no activity stop early.
     */
    protected static boolean testActivityInvalidated(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT > 16) {
            return activity.isDestroyed();
        } else {
            return activity.isFinishing();
        }
    }

    /**
     * Fetches all data of the current unit. When the activity is already gone, only the progress
     * indicator is hidden.
     */
    protected void getAllFromCurrentCU() {
        CuInterface.getAll(new CuResponseHandler() {

            @Override
            public void onReceive(Object result, boolean isError) {
                final BaseSlideAnimatedFragment f = ((BaseSlideAnimatedFragment) currentFragment);
                if (testActivityInvalidated(SplashWelcomeActivity.this)) {
                    if (f != null) {
                        f.hideProgress();
                    }
                    return;
                }
                if (!isError) {

                    // Globals.cuData, filled by the getAll request, is merged into the current
                    // unit.
                    Globals.currentCentralUnit.updateWithCentralUnitInfo(Globals.cuData, true);

                    // Address fallback: an empty ip is first restored from the unit's saved
                    // external address, and only if still empty is taken, with its port, from the
                    // fetched data.
                    if (StringTools.isNullOrEmpty(Globals.currentCentralUnit.ip)) {
                        Globals.currentCentralUnit.restoreExternalAddress();
                    }
                    if (StringTools.isNullOrEmpty(Globals.currentCentralUnit.ip)) {
                        Globals.currentCentralUnit.ip = Globals.cuData.ip;
                        Globals.currentCentralUnit.port = Globals.cuData.port;
                    }

                    NorriZoApp.app.addOrUpdatePlace(Globals.currentCentralUnit);

                    if (f != null) {
                        f.hideProgress();
                    }
                    // check if need to switch to welcome screen
                    if ((Globals.cuData.getAllItems().size() <= 0) && UserAccessManager.isAccessEnable(Globals.currentUser, UserAccessManager.NorriZoCriticalFeatures.SHOW_WELCOME_SCREEN)) {
                        // WelcomeFragment is used only when the unit reports no items (size <= 0)
                        // and the current user has SHOW_WELCOME_SCREEN access; otherwise
                        // MainActivity starts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (SplashWelcomeActivity.currentFragment instanceof SplashFragment) {
                                    ((SplashFragment) SplashWelcomeActivity.currentFragment).setContentVisible(false);
                                }
                                getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                                    .replace(R.id.container, new WelcomeFragment())
                                    .commit();
                            }
                        });
                    } else {
                        Intent intent = new Intent(SplashWelcomeActivity.this, MainActivity.class);
                        // After MainActivity is started with FLAG_ACTIVITY_NEW_TASK, finish
                        // removes the splash activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        NorriZoApp.app.startActivityIntent(SplashWelcomeActivity.this, intent);
                        SplashWelcomeActivity.this.finish();
                    }
                } else {
                    if (f != null) {
                        f.hideProgress();
                    }
                    // A getAll error is logged with the address and port in use and handled as
                    // missing authorisation by showing the registration form.
                    Globals.trace("connect", "Wrong Authorisation Params: " + Globals.connectionManager.getCuAddress() + ":" + Globals.connectionManager.getCuPort());
                    showRegistrationForm(SplashWelcomeActivity.this);
                }
            }
        });
    }

    /**
     * Static and given an explicit activity so it works from worker threads. It queries the unit
     * over HTTPS in Internal mode and does nothing if the activity is gone by the time the reply
     * arrives.
     */
    protected static void showRegistrationForm(final SplashWelcomeActivity activity) {
        Globals.connectionManager.setConnectionType(CuConnectionManager.ConnectionType.HTTPS, CuConnectionManager.ConnectionMode.Internal);
        CuInterface.find(new CuResponseHandler() {

            @Override
            public void onReceive(Object result, boolean isError) {
                if (testActivityInvalidated(activity)) {
                    return;
                }

                if (!isError) {
                    CuData cuData = (CuData) result;
                    Globals.currentCentralUnit.isFirstUser = cuData.NoUsers;
                    activity
                        .getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                        .replace(R.id.container, new RegisterDeviceFragment())
                        .commit();
                } else {
                    if (SplashWelcomeActivity.currentFragment instanceof SplashFragment) {
                        ((SplashFragment) SplashWelcomeActivity.currentFragment).setContentVisible(false);
                    }
                    activity
                        .getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fr_fade_in, R.animator.fr_fade_out)
                        .replace(R.id.container, new CUNotFoundFragment())
                        .commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Checks the fragment type on the calling thread and hides progress on the UI thread, so any
     * thread may call it.
     */
    void safeHideProgressBar() {
        if (currentFragment != null && currentFragment instanceof BaseSlideAnimatedFragment) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((BaseSlideAnimatedFragment) currentFragment).hideProgress();
                }
            });
        }
    }

    /**
     * An AsyncTask that calls CuInterface.find with itself as the network listener, adding each
     * parsed reply to the list passed in, which it fills in place.
     */
    protected static class FindCentralUnits extends AsyncTask<Void, Void, ArrayList<CuData>> implements NetworkListenerInterface {

        private ArrayList<CuData> mCUlist;

        public FindCentralUnits(ArrayList<CuData> CUlist) {
            this.mCUlist = CUlist;
        }

        @Override
        protected ArrayList<CuData> doInBackground(Void... params) {
            CuInterface.find(this);
            return mCUlist;
        }

        @Override
        public void onReceive(String ip, String result) {
            OrLogger.debug("FIND: " + result);
            // A null reply cancels the task.
            if (result == null) {
                this.cancel(true);
                return;
            }
            try {
                // The reply is parsed as JSON into CuData with Gson and tagged with the sender's
                // IP. A unit whose mac already appears (exact, case-sensitive match) is skipped,
                // so each mac appears once; parse errors are printed and ignored.
                CuData cu = Globals.gson.fromJson(result, CuData.class);
                cu.CUIP = ip;
                for (CuData centralUnit : mCUlist) {
                    if (centralUnit.mac.equals((cu.mac))) {
                        return;
                    }
                }
                mCUlist.add(cu);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
