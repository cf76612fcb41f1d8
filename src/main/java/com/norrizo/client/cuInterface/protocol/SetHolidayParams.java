/*
 * Payload with one holiday flag, set from the constructor argument.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Set holiday parameter
 *
 */
public class SetHolidayParams {
	@Expose public boolean holiday;

	public SetHolidayParams(boolean holiday) {
		super();
		this.holiday = holiday;
	}
}
