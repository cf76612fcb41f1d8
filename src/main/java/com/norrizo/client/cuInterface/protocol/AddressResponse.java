/*
 * Status reply that also carries an IP address and a port.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Get address response 
 *
 */
public class AddressResponse extends CuStatusResponse {

	@Expose public String ip;
	@Expose public int port;
}
