/*
 * Callback for ServerInterface; data is the parsed reply, the raw text, or null.
 */
package com.norrizo.client.serverInterface;

public interface ServerResponseHandler {
	
	void onReceive(Object data, boolean isError);

}
