package com.lanviza.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

	private static ConnectivityManager connectivityManager;
	private static WifiManager wifiManager;

	// Connection states are cached and refreshed at most once per interval
	private static final long CHECK_INTERVAL_MS = 1000;
	private static long lastWifiCheckTime = 0;
	private static long lastMobileCheckTime = 0;
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;

	public static void init(ConnectivityManager connectivityManager, WifiManager wifiManager) {
		NetworkUtils.connectivityManager = connectivityManager;
		NetworkUtils.wifiManager = wifiManager;
	}

	public static boolean isWifiConnected() {
		try {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastWifiCheckTime >= CHECK_INTERVAL_MS) {
				lastWifiCheckTime = currentTime;
				final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				wifiConnected = wifi != null && wifi.isConnected();
			}
			return wifiConnected;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean isMobileConnected() {
		try {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastMobileCheckTime >= CHECK_INTERVAL_MS) {
				lastMobileCheckTime = currentTime;
				final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				mobileConnected = mobile != null && mobile.isConnected();
			}
			return mobileConnected;
		} catch (Throwable e) {
			return false;
		}
	}

	public static WifiManager getWifiManager() {
		return wifiManager;
	}

	/** True unless on wifi: other networks may charge for data. */
	public static boolean isMetered() {
		return !isWifiConnected();
	}

	public static boolean isNetworkConnected() {
		return isMobileConnected() || isWifiConnected();
	}

}
