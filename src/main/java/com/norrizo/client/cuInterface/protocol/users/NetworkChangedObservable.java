package com.norrizo.client.cuInterface.protocol.users;

import java.util.Observable;

/**
 * Tells the observers whether the connection to the CU is up (the argument is a Boolean)
 *
 */
public class NetworkChangedObservable extends Observable {

	public void setConnections(boolean isConnected) {
		setChanged();
		notifyObservers(Boolean.valueOf(isConnected));
	}
}
