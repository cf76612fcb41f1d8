package com.norrizo.data;

import com.google.gson.annotations.Expose;

import java.util.Vector;

public class TimerListItem extends TimerItem
{
    @Expose
	public UnitItem  unitItem;		// the unit this timer belongs to
	
	public TimerListItem()
	{
		super();
		unitItem =  null;
	}

	public TimerListItem(TimerItem _item, UnitItem _unitItem)
	{
		super(_item);
		unitItem  = _unitItem;
	}

	/** copy ctor */
	public TimerListItem(TimerListItem _other)
	{
		super(_other);
		// Takes its own clone of the unit. Throws if the source has no unit.
		unitItem = _other.unitItem.clone();
	}

	/**
	 * returns all the timer items of an end unit, each holding a copy of the unit itself
	 */
	public static Vector<TimerListItem> getAllTimers(UnitItem _item)
	{
		Vector<TimerListItem> ret = new Vector<TimerListItem>();

		// A single clone is shared by every returned item. They all point at the same unit object,
		// which is separate from _item.
		UnitItem placeHolder = _item.clone(); //  place holder for the unit itself 
		
		for (TimerItem timer : _item.timers)
		{
			ret.add(new TimerListItem(timer, placeHolder));
		}

		return ret;
	}

}
