/*
 * Gson fills these fields from the CreateConnection reply; port and id stay -1 if the reply omits
 * them.
 */
package com.norrizo.client.serverInterface;

import com.google.gson.annotations.Expose;

public class CreateConnectionResponse {

	@Expose
	public String ip;
	@Expose
	public int port  = -1;
	@Expose
	public long id = -1; // Connection id

}
