package com.norrizo.client.network;

/**
 * Defines an interface for a listener that is notified when a message from the central unit is received.
 */
public interface NetworkListenerInterface {
	/**
	 * Receives the command together with its result in one call.
	 */
	public void onReceive(String cmd, String result);
}
