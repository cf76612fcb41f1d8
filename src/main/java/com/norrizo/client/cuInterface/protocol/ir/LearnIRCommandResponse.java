/*
 * Status reply that also returns a code for the learned IR command.
 */
package com.norrizo.client.cuInterface.protocol.ir;

import com.google.gson.annotations.Expose;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;

/**
 * Learn IR response
 *
 */
public class LearnIRCommandResponse extends CuStatusResponse {

	@Expose	public int code;
	
}
