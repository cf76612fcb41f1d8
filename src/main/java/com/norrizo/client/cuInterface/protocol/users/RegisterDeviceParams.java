package com.norrizo.client.cuInterface.protocol.users;

import com.google.gson.annotations.Expose;

/**
 * Register device command parameters
 *
 */
public class RegisterDeviceParams {

	@Expose public String email;
	@Expose public String device;
	@Expose public String key;
	@Expose public String name;
	@Expose public String deviceCertificate;
}
