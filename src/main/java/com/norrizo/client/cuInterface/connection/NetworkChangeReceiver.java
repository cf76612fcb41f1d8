/*
 * Broadcast receiver that, on each broadcast it receives, checks whether Wi-Fi or mobile data is
 * connected. It tells its listener true if either is connected and false if neither is.
 */
package com.norrizo.client.cuInterface.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrizo.client.cuInterface.protocol.NetworkChangedListener;

public class NetworkChangeReceiver extends BroadcastReceiver {

    NetworkChangedListener  mNetworkChangedListener = null;
    
    public NetworkChangeReceiver(NetworkChangedListener networkChangedListener) {
        super();
        mNetworkChangedListener = networkChangedListener;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // getNetworkInfo can return null when the device lacks that network type, so the null
        // checks below treat it as not connected.
        final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean wifo = false;
        boolean mobile = false;
        
        if (wifiInfo != null) {
            wifo = wifiInfo.isConnected();
        }
        
        if (mobileInfo != null) {
            mobile = mobileInfo.isConnected();
        }
        
        // Reports on every broadcast, even when the state matches the last report.
        if (!wifo && !mobile) {
            mNetworkChangedListener.onNetworkConnectionChanged(false);
        } else {
            mNetworkChangedListener.onNetworkConnectionChanged(true);
        }
    }
}
