/*
 * Payload identifying an IR command by its code and the unit that holds it.
 */
package com.norrizo.client.cuInterface.protocol.ir;

import com.google.gson.annotations.Expose;

/**
 * Delete IR command parameters
 *
 */
public class DeleteIRCommandParams {
	
	@Expose	public int code;
	@Expose	public int unitId;
}
