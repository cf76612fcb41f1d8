package com.norrizo.client.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.vallerix.logger.OrLogger;

//Wi-Fi state of the phone: the network name, and whether Wi-Fi is on and connected
public class NetworkHelper {

	public static String getWifiName(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getSSID() != null && !info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
				String ssid = info.getSSID();
				if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
					ssid = ssid.substring(1, ssid.length() - 1);
				return ssid;
			}
		} catch (Exception e) {
			OrLogger.exception(e);
		}
		return "";
	}

	public static boolean isWiFiEnabled(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}

	public static boolean isWiFiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.isConnected();
	}
}
