/*
 * Holds a time typed digit by digit as a six-character HHMMSS string, filled from the right like a
 * calculator display. pushDigit shifts a digit in, and deleteChar shifts one out. Each then
 * reparses hours, minutes and seconds and reports whether the result is allowed. Call
 * setMaxValueInSeconds before entry, because isValid compares against it; with the default of 0,
 * only a zero time is valid.
 */
package com.norrizo.client.widgets;

import com.vallerix.logger.OrLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimerCounterItem {

	private String  timerString = "000000";
	private int 	seconds = 0;
	private int		minutes = 0;
	private int     hours = 0;
	private int		maxValueInSeconds;

	public TimerCounterItem(String value)
	{
		timerString = value;
	}

	public TimerCounterItem setMaxValueInSeconds(int maxValueInSeconds) {
		this.maxValueInSeconds = maxValueInSeconds;
		return this;
	}

	public boolean pushDigit(CharSequence digit)
	{
		// Example: "000123" plus "4" gives "0001234", and dropping the first character gives
		// "001234", read as 00:12:34. This keeps six characters only for a one-character digit.
		timerString = timerString + digit.toString();
		timerString = timerString.substring(1, 7);
		convertToTime();
		return isValid();
	}

	public String getTimerString()
	{
		return  timerString.substring(0, 2) + ":" +
				timerString.substring(2, 4) + ":" +
				timerString.substring(4, 6);
	}

	public String getTimerMaxString() {
		// The maximum is formatted in UTC so the device's zone offset does not shift the hours;
		// for example, 5400 gives 01:30:00.
		Date date = new Date(maxValueInSeconds * 1000);
		DateFormat format = new SimpleDateFormat("HH:mm:ss");

		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formatted = format.format(date);
		OrLogger.debug("getTimerMaxString : " + maxValueInSeconds + " string : " + formatted + " Date : " + date.toString());

        return formatted;
    }

	public boolean deleteChar() {
		// Example: "001234" becomes "000123", dropping the last digit and padding with a zero on
		// the left.
		timerString = "0"  +  timerString.substring(0, 5);
		convertToTime();
		return isValid();
	}

	private void convertToTime()
	{
		// Each pair parses as decimal, so the string must hold only digits.
		seconds = Integer.valueOf(timerString.substring(4, 6));
		minutes = Integer.valueOf(timerString.substring(2, 4));
		hours   = Integer.valueOf(timerString.substring(0, 2));
	}

	public int getTimeInSeconds()
	{
		return (hours * 3600) + (minutes * 60) + seconds;
	}

	public void setValueInSeconds(int seconds)
	{
		// Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, stored as "010205".
		this.seconds = seconds  % 60;
		this.minutes = (seconds / 60) % 60;
		this.hours   = seconds / 3600;
		this.timerString = String.format("%02d%02d%02d", hours, minutes, this.seconds);
	}

	private boolean isValid()
	{
		// Hours must be below 9, and the total may not exceed the maximum. An invalid entry is
		// still stored; callers see only the false return.
		return 	(this.hours < 9)  &&
				(this.minutes < 60) &&
				(this.seconds < 60) &&
				(getTimeInSeconds() <= maxValueInSeconds);
	}
}
