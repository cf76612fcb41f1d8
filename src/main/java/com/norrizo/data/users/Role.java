/*
 * Separates administrators, whom NorriZoUser grants Full access to every zone, from ordinary
 * users.
 */
package com.norrizo.data.users;

public enum Role {
	Administrator, User
}
