package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Unit item value base item
 *
 */
public class UnitItemValue extends UnitItemBase {

	/**
	 * Adds a value to the inherited type and unitId pair.
	 */
	@Expose public int value;
}
