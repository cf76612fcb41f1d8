/*
 * Gson target for the GetAddress reply; ServerInterface accepts it only when ip is non-empty.
 */
package com.norrizo.client.serverInterface;

import com.google.gson.annotations.Expose;
import com.norrizo.data.RemoteConnectionType;

public class CuAddress {
	
	@Expose
	public String ip;
	@Expose
	public RemoteConnectionType rct;
	@Expose
	public int inPort;
	@Expose
	public int outPort;

}
