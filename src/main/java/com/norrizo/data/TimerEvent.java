/*
 * Describes one timer firing for a unit on a given day and time with its value; toString needs
 * unitItem to be non-null.
 */
package com.norrizo.data;

import com.google.gson.annotations.Expose;

public class TimerEvent
{
	@Expose 
	public int timerID;
	@Expose 
	public int day;
	@Expose 
	public int hour;
	@Expose 
	public int min;
	@Expose 
	public int value;
	@Expose 
	public UnitItem unitItem;
	
	@Override
	public String toString()
	{
		return "UnitItem : " + unitItem.name + " Day : " + day + " H:M : " + hour +":" + min  + " Val : " + value;
	}
}
