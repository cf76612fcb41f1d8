/*
 * Sleeps the calling thread for a number of milliseconds and logs instead of throwing, so an
 * interrupt simply ends the wait early.
 */
package com.vallerix.orutils;

import com.vallerix.logger.OrLogger;

public class OrTimeUtils {

	
	public static void wait(int timeInMillis) 
	{
		//time should be presented in milliseconds
		try 
		{
			Thread.sleep(timeInMillis);
		} 
		catch (InterruptedException ie) 
		{
			OrLogger.debug("Waked!");
		}
		catch(Exception ex)
		{
			// Catches other failures of sleep, such as a negative time.
			OrLogger.exception(ex);
		}
	}
	
}
