package com.norrizo.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base of the app's secondary activities: while the activity is in front it receives the local broadcasts
 * that the dialogs send ("sb-source" / "sb-param") and hands them to handleReceivedMessage.
 */
public abstract class NorriZoBaseActivity extends FragmentActivity {

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleReceivedMessage(context, intent);
        }
    };

    public abstract void handleReceivedMessage(Context context, Intent intent);

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Globals.LOCAL_BROADCAST_RECEIVER_ID));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onPause();
    }
}
