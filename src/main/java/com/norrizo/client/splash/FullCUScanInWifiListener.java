/*
 * Receives the number of units in the list when a Wi-Fi scan ends.
 */
package com.norrizo.client.splash;

public interface FullCUScanInWifiListener
{
	void onSearchFinished(int listSize);
}
