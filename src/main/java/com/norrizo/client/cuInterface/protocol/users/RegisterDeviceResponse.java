package com.norrizo.client.cuInterface.protocol.users;

import com.google.gson.annotations.Expose;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.data.users.Role;

/**
 * Register device response: the role of the user and the CU certificate (base64 DER)
 *
 */
public class RegisterDeviceResponse extends CuStatusResponse {

	@Expose public Role role;
	@Expose public String cuCertificate;
}
