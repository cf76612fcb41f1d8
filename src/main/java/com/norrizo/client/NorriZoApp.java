/*
 * Acts as the process-wide Application object and exposes itself through the static field app. On
 * creation it installs crash reporting and logging, sets up shared globals, and registers activity
 * lifecycle callbacks. Those callbacks track the resumed activity, send the user to
 * SplashWelcomeActivity when no central unit address is set outside demo mode, reload data on the
 * home screen, and stop the connection manager when the splash screen is torn down. It also keeps
 * the list of known places in memory and in SharedPreferences, along with the index of the last
 * used place. Several public fields pass the object being acted on between screens.
 */
package com.norrizo.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.vallerix.logger.OrLogger;
import com.norrizo.OrLogCat;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.connection.CuConnectionManager;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.splash.SplashWelcomeActivity;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.TimerListItem;
import com.norrizo.data.UnitItem;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.utils.StringTools;
import com.norrizo.utils.TestTools;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class NorriZoApp extends Application {

    static final String TAG = "NorriZoApp";

    static {
        Log.i(TAG, "loadLibrary(***)->");
    }

    /**
     * Set in onActivityResumed and cleared in onActivityPaused, so it is null whenever no activity
     * is in the resumed state. UserAccessManager uses it as the context for its toasts.
     */
    private Activity mCurrentActivity = null;

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes packed in secondary dex files are loadable on older
        // Android releases before any of them is touched.
        MultiDex.install(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        TestTools.startTestSDK(this);
        Fabric.with(this, new Crashlytics());

        OrLogger.SetLogger(new OrLogCat());
        // The static app is assigned before Globals.init and SwitchIcon.init run, so anything
        // reached from them that reads NorriZoApp.app already sees this instance.
        app = this;
        Globals.init(this);
        SwitchIcon.init(this);
        Log.d("SBApp", "onCreate");

        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i(TAG,"Activity Stopped: "+activity.getClass().getCanonicalName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i(TAG,"Activity Started: "+activity.getClass().getCanonicalName());

                // Outside demo mode, any activity other than the splash screen that starts without
                // a known central unit address is closed and replaced by the splash screen. The
                // splash check keeps the redirect from looping.
                if(!CuConnectionManager.isDemoMode() && !(activity instanceof SplashWelcomeActivity) && Globals.connectionManager.getCuAddress() == null){
                    activity.finish();
                    Intent intent = new Intent(NorriZoApp.this, SplashWelcomeActivity.class);
                    // The intent is started from the application context, not from an activity,
                    // and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NorriZoApp.app.startActivityIntent(NorriZoApp.this, intent);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle arg1) {
                Log.i(TAG,"Activity SaveInstanceState: "+activity.getClass().getCanonicalName());
            }

            @Override
            public void onActivityResumed(Activity activity) {

                setCurrentActivity(activity);
                // Clears the flag set by startActivityIntent once the new activity reaches the
                // foreground.
                switchingActivities = false;
                Log.i(TAG,"Activity Resumed: "+activity.getClass().getCanonicalName());
                // Data is reloaded only for an HTTPS connection whose network manager is null,
                // only on a screen other than the splash screen, and only when that screen is
                // MainActivity showing its home screen.
                if(Globals.connectionManager.getConnectionType() == CuConnectionManager.ConnectionType.HTTPS && Globals.connectionManager.isNetworkManagerNull() && !activity.getClass().getCanonicalName().equalsIgnoreCase(SplashWelcomeActivity.class.getCanonicalName())){

                    if(activity instanceof MainActivity && ((MainActivity) activity).isOnHomeScreen()) {

                        // Reload all data when returning to the home screen
                        CuInterface.getAll(null);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared on pause, so between two activities getCurrentActivity returns null
                // until the next one resumes.
                setCurrentActivity(null);
                Log.i(TAG,"Activity Paused: "+activity.getClass().getCanonicalName());

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG,"Activity Destroyed: "+activity.getClass().getCanonicalName());
                Log.i(TAG,"[restartApp]Activity Destroyed, onRestartApp : "+MainActivity.onRestartApp+" "+activity.getClass().getCanonicalName()+" CurrentActivity : " +getCurrentActivity());
                // The connection is stopped only when the splash screen is destroyed while
                // MainActivity is neither active nor restarting, so a splash screen that hands
                // over to MainActivity leaves the connection running.
                if(activity instanceof SplashWelcomeActivity && !MainActivity.active && !MainActivity.onRestartApp) {
                    Globals.connectionManager.stop();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG,"Activity Created: "+activity.getClass().getCanonicalName());
            }
        });

    }

    @Override
    public void onTerminate() {
        Log.d("SBApp", "onTerminate");
        super.onTerminate();
        app = null;
    }

    /**
     * Storage file and key names for the persisted places. Each place is stored under
     * PREF_PLACE_OBJECT_ID followed by its list index, for example "serialID0" and "serialID1".
     */
    public static final String PREF_PLACES_STORAGE_NAME = "com.norrizo.client.PLACES";
    public static final String PREF_PLACES_COUNT        = "com.norrizo.client.PLACES_COUNT";
    public static final String PREF_PLACE_LAST          = "com.norrizo.client.PLACES_LAST";
    public static final String PREF_PLACE_OBJECT_ID     = "serialID";

    private ArrayList<CentralUnitLocal> knownPlacesArray = new ArrayList<CentralUnitLocal>();
    private int lastPlaceIndex = 0;

    /**
     * Public fields that other classes read and write. In this class, only centralUnitForAction
     * (in setCurrentPlace) and switchForAction (in prepareSwitchForAction) are assigned.
     */
    public NorriZoUser userForActions;
    public CentralUnitLocal centralUnitForAction;
    public UnitItem switchForAction;
    public TimerListItem timerForAction;
    public boolean addTimerFlag;
    /**
     * True from startActivityIntent until the next onActivityResumed.
     */
    public boolean switchingActivities = false;
    public boolean isShownTimeZoneAlert = false;

    public boolean savePlacesArray() {
        // Demo mode never writes to storage but reports success, so callers behave as if the save
        // worked.
        if(CuConnectionManager.isDemoMode())return true;

        SharedPreferences storedPlacesPrefs =
                getSharedPreferences(PREF_PLACES_STORAGE_NAME, MODE_PRIVATE);

        try{
            SharedPreferences.Editor storedPlacesEditor = storedPlacesPrefs.edit();
            // The two intermediate commits write the cleared file with only the count and the last
            // index. The place entries reach storage only in the final commit.
            storedPlacesEditor.clear();
            storedPlacesEditor.putInt(PREF_PLACES_COUNT, knownPlacesArray.size()).commit();
            storedPlacesEditor.putInt(PREF_PLACE_LAST, lastPlaceIndex).commit();
            String serial ;

            for(int cuIndex = 0; cuIndex < knownPlacesArray.size(); cuIndex++) {
                serial = knownPlacesArray.get(cuIndex).Serialize();
                storedPlacesEditor.putString(PREF_PLACE_OBJECT_ID+""+cuIndex, serial);
            }

            // The result of the final commit, which writes the place entries, is what reports
            // success. An exception while serialising a place returns false.
            return storedPlacesEditor.commit();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean loadPlacesArray() {
        knownPlacesArray.clear();
        try{
            SharedPreferences storedPlacesPrefs =
                    getSharedPreferences(PREF_PLACES_STORAGE_NAME, MODE_PRIVATE);

            int cuCount = storedPlacesPrefs.getInt(PREF_PLACES_COUNT, 0);

            lastPlaceIndex = storedPlacesPrefs.getInt(PREF_PLACE_LAST, 0);

            String cuObjSerial;
            for(int cuIndex = 0; cuIndex < cuCount; cuIndex++) {
                // "NaN" is the default for a missing key, so missing entries and empty entries are
                // both skipped.
                cuObjSerial = storedPlacesPrefs.getString(PREF_PLACE_OBJECT_ID+""+cuIndex, "NaN");
                if(cuObjSerial.isEmpty())continue;
                if(cuObjSerial.equalsIgnoreCase("nan")) continue;

                CentralUnitLocal cuTmp = new CentralUnitLocal(cuObjSerial);
                // Places whose parsed mac is null or empty are dropped, so the list can end up
                // shorter than cuCount.
                if(!StringTools.isNullOrEmpty(cuTmp.mac)){ knownPlacesArray.add(cuTmp); }
            }

            // Returns true even if entries were skipped, and lastPlaceIndex is not checked against
            // the new size. For example, with a count of 3, one skipped entry and a last index of
            // 2, getLastKnownCU returns null.
            return true;
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public ArrayList<CentralUnitLocal> getKnownPlaces(){
        return knownPlacesArray;
    }

    public CentralUnitLocal getKnownPlace(int index) {
        return knownPlacesArray.get(index);
    }

    /**
     * Matches by mac. A new place is appended and becomes the last place; a known one is replaced
     * in place and becomes the last place. The whole list is then persisted.
     */
    public boolean addOrUpdatePlace(final CentralUnitLocal cu) {
        int cuIndex = isCUKnown(cu);
        if(cuIndex == NorriZoApp.NOT_FOUND) {
            knownPlacesArray.add(cu);
            lastPlaceIndex = knownPlacesArray.size() - 1;
        }else{
            knownPlacesArray.set(cuIndex, cu);
            lastPlaceIndex = cuIndex;
        }
        return savePlacesArray();
    }

    /**
     * Changes the in-memory list only and does not check for duplicate macs. A later save is
     * needed to persist it.
     */
    public void addAsKnown(CentralUnitLocal cuLoc) { knownPlacesArray.add(cuLoc); }

    /**
     * Replaces the entry with the same mac without persisting. An unknown mac is ignored.
     */
    public void updateKnownPlace(CentralUnitLocal cuLoc) {
        int cuIndex = isCUKnown(cuLoc);

        if(cuIndex != NorriZoApp.NOT_FOUND)
            knownPlacesArray.set(cuIndex, cuLoc);
    }

    /**
     * Leaves lastPlaceIndex as it was. getLastKnownCU bounds-checks it on read.
     */
    public boolean deleteFromKnownList(CentralUnitLocal cu) {
        try{
            int cuIndex = isCUKnown(cu);
            if(cuIndex > -1){
                knownPlacesArray.remove(cuIndex);
                return savePlacesArray();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static final int NOT_FOUND = -1;
    /**
     * Case-insensitive linear search that skips entries without a mac and returns the first match.
     * A null argument never matches, so it returns NOT_FOUND.
     */
    public int getCUindexByMac(String mac) {
        int cuPos = NOT_FOUND;
        CentralUnitLocal tmpCU;
        for(int cuIndex = 0; cuIndex < knownPlacesArray.size(); cuIndex++) {
            tmpCU = knownPlacesArray.get(cuIndex);
            if(StringTools.isNullOrEmpty(tmpCU.mac)) continue;
            if((tmpCU.mac.equalsIgnoreCase(mac))){
                cuPos = cuIndex;
                break;
            }
        }
        return cuPos;
    }

    //returning index if known and -1 means this is new device
    public int isCUKnown(CentralUnitLocal cu) {
        // Same search as getCUindexByMac, using cu.mac, so cu itself must not be null.
        int cuPos = NOT_FOUND;
        CentralUnitLocal tmpCU;
        for(int cuIndex = 0; cuIndex < knownPlacesArray.size(); cuIndex++) {
            tmpCU = knownPlacesArray.get(cuIndex);
            if(StringTools.isNullOrEmpty(tmpCU.mac)) continue;
            if(tmpCU.mac.equalsIgnoreCase(cu.mac)){
                cuPos = cuIndex;
                break;
            }
        }
        return cuPos;
    }

    /**
     * A place not yet known is appended. In both branches, setLastPlaceIndex persists the list
     * together with the new last index.
     */
    public void setCurrentPlace(CentralUnitLocal cu) {
        centralUnitForAction = cu;
        int cuIdx = this.isCUKnown(cu);

        if(cuIdx == NOT_FOUND){
            knownPlacesArray.add(cu);
            setLastPlaceIndex(knownPlacesArray.size() - 1);
        }else{
            setLastPlaceIndex(knownPlacesArray.indexOf(cu));
        }
    }

    public boolean setLastPlaceIndex(int index) { lastPlaceIndex = index; return savePlacesArray(); }

    public boolean isHaveKnownCU() {
        return !knownPlacesArray.isEmpty();
    }

    public CentralUnitLocal getLastKnownCU() {
        // Guards against an index left out of range by loading or deleting, returning null instead
        // of throwing.
        if(lastPlaceIndex < knownPlacesArray.size() && lastPlaceIndex > -1)
            return knownPlacesArray.get(lastPlaceIndex);
        return null;
    }

    /**
     * switchForAction ends up null, or holds a default triac switch template when the network
     * manager is null. It becomes a virtual logic item whenever virtualLogic is true, overriding
     * the template.
     */
    public void prepareSwitchForAction(boolean virtualLogic){

        switchForAction = null;

        if(Globals.connectionManager.isNetworkManagerNull()) {
            switchForAction = new UnitItem();
            switchForAction.name = "";
            switchForAction.zoneName = "";
            switchForAction.type = EndUnitType.SWITCH_TRIAC1.getValue();
            switchForAction.rssiEu = Globals.RSSI_NORMAL_SIGNAL_LEVEL;
        }

        if(virtualLogic){
            switchForAction = new UnitItem();
            switchForAction.type = EndUnitType.VIRTUAL_LOGIC.getValue();
        }


    }

    public static NorriZoApp app;

    /**
     * Marks that a transition is in progress before starting the activity. onActivityResumed
     * clears the mark.
     */
    public void startActivityIntent(Context ctx,Intent intent){
        switchingActivities=true;
        ctx.startActivity(intent);
    }

}
