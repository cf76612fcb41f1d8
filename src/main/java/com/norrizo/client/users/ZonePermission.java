/*
 * Holds one zone permission as an id, a name and a ZonePermissionType; the id is fixed at
 * construction, while the name and type can be replaced through their setters.
 */
package com.norrizo.client.users;

import com.norrizo.data.users.ZonePermissionType;

public class ZonePermission {

	private int id;
	private String name;

	private ZonePermissionType permissionType;

	public ZonePermission(int id, String name, ZonePermissionType permissionType)
	{
		this.id = id;
		this.name = name;
		this.permissionType = permissionType;
	}

	public void setName(String mName) {
		this.name = mName;
	}

	public void setPermissionType(ZonePermissionType mPermissionType) {
		this.permissionType = mPermissionType;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}

	public ZonePermissionType getPermissionType() {
		return permissionType;
	}

}
