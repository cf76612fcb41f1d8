package com.vallerix.orutils.ornetwork;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrTimeUtils;

import java.io.InputStream;

public class OrStreamUtils 
{
	//[Config] the time among the bytes in the same response, MS
	public static int INTER_BYTES_TIMEOUT = 2;
	//[Config] The period of checking if the first byte in response is arriving
	public static int FIRST_BYTE_CHECK_INTERVAL = 10;
	
	/**
	 * Reads from the input stream until the end of message or there is no more data available
	 * @param inputStream The input stream you want to read from
	 * @param buf  The buffer you want to read into
	 * @param maxWaitTimeMs The maximum period of time, calculated from the function call time, you want
	 * 		the function to run during and exit 
	 * @return The number of bytes read into buf.
	 */
	public static int readFromInputStream(InputStream inputStream, byte[] buf, int maxWaitTimeMs){
				
		int responseByteIndex = 0;
		int responseLength = 0;
		boolean responseStart = false;
		
		try{
			// The deadline counts from the call and covers both waiting and reading.
			long maxFinishTime = System.currentTimeMillis() + maxWaitTimeMs;
			
			//expecting data from comport as long as we still have time
			do{
				//check if we have data
				if (inputStream.available() == 0){
					OrTimeUtils.wait(FIRST_BYTE_CHECK_INTERVAL);
				}
				else{
					responseStart = true;
					
					// The first read fills buf from index 0.
					responseLength = inputStream.read(buf);
					responseByteIndex += responseLength;
					
					while(System.currentTimeMillis() <= maxFinishTime){

						OrTimeUtils.wait(INTER_BYTES_TIMEOUT);
						
						if (inputStream.available() == 0){
				        	break;
				        }
						else{
							responseLength = inputStream.read(buf, responseByteIndex, buf.length - responseByteIndex);
							responseByteIndex += responseLength;
						}
					}
					
					break;
				}
				
		     }while(!responseStart && System.currentTimeMillis() <= maxFinishTime);
		}
		catch(Exception ex){
			OrLogger.exception(ex);
		}
		
		// After an exception, the count read so far is returned.
		return responseByteIndex;
	}
	

}
