/*
 * Payload giving the type and unit id for a learn IR request.
 */
package com.norrizo.client.cuInterface.protocol.ir;

import com.google.gson.annotations.Expose;

/**
 * Learn IR command parameters
 *
 */
public class LearnIRCommandParams {
	
	@Expose	public int type;
	@Expose	public int unitId;
}
