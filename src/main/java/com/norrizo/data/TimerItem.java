/*
 * Groups the timed operations of one unit timer; the copy constructor deep-copies each operation,
 * so edits to a copy leave the source unchanged.
 */
package com.norrizo.data;

import com.google.gson.annotations.Expose;

import java.util.Vector;

public class TimerItem
{
	@Expose 
	public int timerId;
	@Expose 
	public Vector<TimedOperation> operations;
	@Expose 
	public boolean active;
	@Expose 
	public int unitId;
	@Expose 
	public int type;		// unit type
	
	public TimerItem()
	{
		super();
		operations  = new Vector<TimedOperation>();
		timerId = 0;
	}
	
	public TimerItem(TimerItem _other)
	{
		super();
		operations  = new Vector<TimedOperation>();
		timerId = _other.timerId;
		active = _other.active;
		unitId = _other.unitId;
		type  = _other.type;		// unit type
		
		for ( TimedOperation otherOperation : _other.operations)
		{
			operations.add(new TimedOperation(otherOperation));
		}
	}
	
	/**
	 * _day is a bit mask, not an index: e.g. 0x04 gives true if any operation has bit 2 set.
	 */
	public boolean isInDay(int _day)
	{
		for (TimedOperation operation : operations)
		{
			if ((operation.days & _day) != 0)
			{
				return true;
			}
		}
		return false;
	}
}
