/*
 * Status reply that also carries the id of the created timer.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Add timer response
 *
 */
public class AddTimerResponse extends CuStatusResponse {

	@Expose public int timerId;
}
