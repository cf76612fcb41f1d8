/*
 * Pairs a unit id with a type; toString prints both, so uid 5 and type 3 give "uid: 5 type : 3".
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Unit base item
 *
 */
public class UnitItemBase {
	
	@Expose	public int type;
	@Expose public int unitId;
	
	public UnitItemBase () {
		
	}
	/**
	 * Takes the unit id first and the type second.
	 */
	public UnitItemBase (int uid, int type) {
		this.unitId = uid;
		this.type = type;
	}
	
	@Override
	public String toString(){
		return "uid: " + unitId + " type : " + type;
	}
}
