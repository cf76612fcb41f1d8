package com.norrizo.client.cuInterface.protocol.users;

import com.google.gson.annotations.Expose;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;

/**
 * Create user / add devices response: the registration key and how long and how often it can be used
 *
 */
public class CreateUserResponse extends CuStatusResponse {

	@Expose public String key;
	@Expose public long expirationTime;
	@Expose public int count;
}
