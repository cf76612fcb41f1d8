/*
 * Status reply listing backup names in two arrays, auto and user, each left null when the JSON
 * omits it.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Backup list response
 *
 */
public class BackupsListResponse  extends CuStatusResponse {

	@Expose
	public String[] auto = null;
	@Expose
	public String[] user = null;
}
