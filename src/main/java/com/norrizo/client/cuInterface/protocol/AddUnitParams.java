/*
 * Builds the Gson payload for adding a unit, either left empty for the caller to fill or copied
 * field by field from a UnitItem.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;
import com.norrizo.data.ControlledItemOperation;
import com.norrizo.data.UnitItem;

import java.util.Vector;

/**
 * Add unit command parameters
 *
 */
public class AddUnitParams {

	@Expose	public String zoneName;
	@Expose	public String name;
	@Expose	public String description;
	@Expose	public int unitId;
	@Expose	public int oldType;
	@Expose	public int type;
	@Expose	public int value;
	@Expose	public int iconIndex;
	@Expose	public int configurationType;
	/**
	 * Both default to -1 and are not taken from the UnitItem, so the copying constructor leaves
	 * them at -1.
	 */
	@Expose	public int newPosition = -1;
	@Expose	public int pdid = -1;
	
	@Expose	public Vector<ControlledItemOperation> controlledItems = new Vector<ControlledItemOperation>();
	
	public AddUnitParams() {
	}
	
	/**
	 * Copies each matching field from the item, so the payload reflects the item as it stood at
	 * construction time.
	 */
	public AddUnitParams(UnitItem item){
		this.zoneName = item.zoneName;
		this.name = item.name;
		this.description = item.description;
		this.unitId = item.unitId;
		this.oldType = item.oldType;
		this.type = item.type; 
		this.value = item.value; 
		this.iconIndex = item.iconIndex;
		this.configurationType = item.configurationType;
		// This assigns a reference, not a copy, so later changes to the item's vector also show in
		// this payload.
		this.controlledItems = item.controlledItems;
	}
}
