/*
 * Status reply that also carries a unit's type, id and value.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Unit item with value response 
 *
 */
public class UnitItemValueResponse extends CuStatusResponse {

	@Expose public int type;
	@Expose	public int unitId;
	@Expose	public int value;
}
