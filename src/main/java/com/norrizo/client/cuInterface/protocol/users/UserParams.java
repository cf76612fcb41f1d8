package com.norrizo.client.cuInterface.protocol.users;

import com.google.gson.annotations.Expose;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.ZonePermissionType;

import java.util.HashMap;

/**
 * Create user command parameters
 *
 */
public class UserParams {

	@Expose public String name;
	@Expose public String email;
	@Expose public Role role;
	@Expose public int devicesPerKey;
	@Expose public HashMap<Integer, ZonePermissionType> permissions;

	public UserParams(NorriZoUser user) {
		this.name = user.name;
		this.email = user.email;
		this.role = user.role;
		this.devicesPerKey = user.devicesPerKey;
		this.permissions = user.permissions;
	}
}
