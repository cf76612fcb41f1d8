/*
 * Gson-serializable holder for an IP, a port, a RemoteConnectionType and the pnpe flag, sent
 * together as one connection setting.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;
import com.norrizo.data.GsonSerializable;
import com.norrizo.data.RemoteConnectionType;

/**
 * Communication parameters either cloud or local
 *
 */
public class CommunicationParams implements GsonSerializable {

	@Expose	public boolean pnpe;
	@Expose	public String ip;
	@Expose	public int port;
	@Expose public RemoteConnectionType rct;
}
