package com.norrizo.client.cuInterface.protocol.users;

import com.google.gson.annotations.Expose;

/**
 * Add devices command parameters
 *
 */
public class AddDevicesParams {

	@Expose public int deviceCount;
	@Expose public String userEmail;
}
