package com.norrizo.client.cuInterface.protocol;

/**
 *	Network status changed callback
 *
 */
public interface NetworkChangedListener {
	/**
	 * Called when network status has changed
	 * @param hasConnection - true iff network connected
	 */
	public void onNetworkConnectionChanged(boolean hasConnection);
}
