package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Unit item parameters for unit operation command
 *
 */
public class UnitItemOperation {

	@Expose public int type;
	@Expose public int unitId;
	/**
	 * Target state for the unit named by type and unitId.
	 */
	@Expose public int newState;
}
