/*
 * Status reply that also carries a unit's type and id.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Unit item response 
 *
 */
public class UnitItemResponse extends CuStatusResponse {

	@Expose
	public int type;
	
	@Expose
	public int unitId;
}
