package com.norrizo.client.cuInterface.protocol.users;

import com.google.gson.annotations.Expose;

/**
 * Delete device command parameters
 *
 */
public class DeleteDeviceParams {

	@Expose public String userEmail;
	@Expose public int deviceId;
}
