/*
 * Payload holding one IRCommand and the id of its unit; the id stays -1 until it is assigned.
 */
package com.norrizo.client.cuInterface.protocol.ir;

import com.google.gson.annotations.Expose;
import com.norrizo.data.IRCommand;

import java.io.Serializable;

/**
 * Add/edit IR command parameters
 *
 */
public class AddIRCommandParams implements Serializable {

	@Expose
	public IRCommand irCommand = new IRCommand();
	
	@Expose
	public int unitId = -1;
	
}
