package com.norrizo.data;

import com.google.gson.annotations.Expose;

/**
 * One unit controlled by a scenario and the operation applied to it
 *
 */
public class ControlledItemOperation
{
	@Expose
	public int unitId;
	@Expose
	public int type;
	@Expose
	public int operation;

	// display only, filled from the unit list
	public String name;
	public String zoneName;
	public int iconIndex;

	public ControlledItemOperation()
	{
	}

	public ControlledItemOperation(UnitItem _unitItem)
	{
		unitId = _unitItem.unitId;
		type = _unitItem.type;
		operation = _unitItem.value;
		name = _unitItem.name;
		zoneName = _unitItem.zoneName;
		iconIndex = _unitItem.iconIndex;
	}

	public ControlledItemOperation(ControlledItemOperation _other)
	{
		unitId = _other.unitId;
		type = _other.type;
		operation = _other.operation;
		name = _other.name;
		zoneName = _other.zoneName;
		iconIndex = _other.iconIndex;
	}
}
