/*
 * Gson-exposed pair of an object id and a target position, both set by the constructor.
 */
package com.norrizo.client.cuInterface;

import com.google.gson.annotations.Expose;

public class MoveObjectParams {
	@Expose
	public int objectId;

	@Expose
	public int position;

	public MoveObjectParams(int id, int position) {
		this.objectId = id;
		this.position = position;
	}
}
