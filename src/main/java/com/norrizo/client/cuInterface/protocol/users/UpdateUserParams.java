package com.norrizo.client.cuInterface.protocol.users;

import com.google.gson.annotations.Expose;
import com.norrizo.data.users.OAuth2Account;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.ZonePermissionType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Update user command parameters
 *
 */
public class UpdateUserParams {

	@Expose public String name;
	@Expose public String email;
	@Expose public Role role;
	@Expose public ArrayList<OAuth2Account> accounts;
	@Expose public HashMap<Integer, ZonePermissionType> permissions;
}
