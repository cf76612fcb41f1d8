/*
 * Stores one scheduled operation as a weekday bit mask, an hour, a minute and a value, and
 * converts these to and from display text.
 */
package com.norrizo.data;

import com.google.gson.annotations.Expose;
import com.norrizo.client.Globals;

import java.util.ArrayList;
import java.util.List;

public class TimedOperation
{
	@Expose 
	public int days;
	
	@Expose 
	public int min;
	
	@Expose 
	public int hour;
	
	@Expose 
	public int value;
	
	public TimedOperation()
	{ super(); }
	
	public TimedOperation(TimedOperation _other)
	{ 
		super();
		days = _other.days;
		hour = _other.hour;
		min = _other.min;
		value = _other.value;
	}
	
	

	public String getDaysString()
	{
		// 0x7F, all seven day bits set, reads as every day; otherwise each set bit adds its day
		// name, e.g. 0x05 gives the names of days 0 and 2.
		if (days == 0x7F) return Globals.everyDayString;
		String ret ="";
		
		for (int i=0, mask =1 ; i< 8; i++, mask<<=1)
		{
			if ((days & mask)!= 0) ret += (Globals.getDayName(i) + ", ");
		}
		if (ret.length()>0)  ret = ret.substring(0,ret.length()-2);
		return ret;
	}
	
	public String getTimeString()
	{
		return new String( (hour < 10 ? "0" : "" ) + hour + ":" + (min < 10 ? "0" : "") +min ) ;
	}
	public boolean fromTimeString(String _s)
	{
		String[] parts = _s.split(":");
		// Returns false when the text splits into exactly two parts on the colon, and true
		// otherwise, leaving hour and min unchanged; non-numeric parts throw
		// NumberFormatException.
		if (parts.length == 2 )
		{
			hour = Integer.parseInt(parts[0]);
			min = Integer.parseInt(parts[1]);
			return false ;
		}
		else 
		{
			return true;
		}
	}
	
	public List<Integer> getDaysList()
	{
		List<Integer> ret = new ArrayList<Integer>();
		// During a holiday only bit 0x80 counts, giving days 0 to 6 or none; otherwise 0x83 gives
		// [0, 1].
		if (Globals.cuData.isHolidayActive())
		{
			if ((days & 0x80) != 0)
			{
				for (int i=0; i< 7; i++)
					ret.add(i);
			}
		}
		else
		{
			for (int i=0, mask =1 ; i< 7; i++, mask<<=1)
			{
				if ((days & mask)!= 0) ret.add(i);
			}
		}
		
		return ret;		
	}
}
