/*
 * Status reply that also carries the version as a string.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * CU version response
 *
 */
public class GetVersionResponse extends CuStatusResponse {
	
	@Expose
	public String version;
}
