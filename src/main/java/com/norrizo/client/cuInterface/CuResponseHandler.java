/*
 * Callback that receives a result object together with an error flag.
 */
package com.norrizo.client.cuInterface;

public interface CuResponseHandler {
	public void onReceive(Object result, boolean error);
}
