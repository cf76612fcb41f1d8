package com.vallerix.orutils.ornetwork;

import com.vallerix.logger.OrLogger;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class OrSocketUtils 
{
	//[Config] the time among the bytes in the same response, MS
	public static int INTER_BYTES_TIMEOUT = 2;

	/**
	* Check if a socket is still connected
	*
	* @param socket The socket to check
	* @return true if connected, false if disconnected
	*/
	public static boolean isSocketConnected(Socket socket)
	{
		return socket != null && socket.isConnected() && !socket.isClosed();
	}
    
	/**
	 * Discards whatever arrives with gaps under 1 ms, stopping at end of stream, timeout or error;
	 * the original timeout is then restored.
	 */
	public static void clearReadBuffer(Socket socket)
	{
		if(!isSocketConnected(socket))
		{
			return;
		}
		
		int originalSocketTimeout = 0;
		
		try {
			originalSocketTimeout = socket.getSoTimeout();
		} catch (Exception e) {
			OrLogger.exception(e);
			return;
		}

		try {
		  // The timeout exception that ends the loop is expected and ignored.
		  socket.setSoTimeout(1);
		  while (socket.getInputStream().read() >= 0);
		} catch (Exception e1) {
		} finally {
		  try {
			socket.setSoTimeout(originalSocketTimeout);
		  } catch (Exception e) {
			OrLogger.exception(e);
		  }
		}
	}
	
	/**
     * Reads data from the socket until there is no more data to be received, the socket errored
     * or timedout. This is used when we want to receive data like http content which length is unknown.
     * The call to receive will last until timeout occurs.
     * 
     * @param socket The socket to be read from
     * @param buffer The buffer to hold the response data
     * @return The number of bytes read from the socket. Or -1 if socket error occurred
     */
    public static int readFromSocket(Socket socket, final byte[] buffer, int timeout)
    {
		return readFromSocket(socket, buffer, 0, timeout);
    }
    
	/**
	 * Reads data from the socket until there is no more data to be received, the socket errored
	 * or timedout. This is used when we want to receive data like http content which length is unknown.
	 * The call to receive will last until timeout occurs.
	 * 
	 * @param socket The socket to be read from
	 * @param buffer The buffer to hold the response data
	 * @return The number of bytes read from the socket. Or -1 if socket error occurred
	 */
	public static int readFromSocket(Socket socket, final byte[] buffer, int offset, int timeout)
	{
		//fail if socket is disconnected
		if(!isSocketConnected(socket))
		{
			return -1;
		}
		
		int responseLength = 0;
		
		int originalSocketTimeout = 0;
		
		try {
			originalSocketTimeout = socket.getSoTimeout();
		} catch (Exception e) {
			OrLogger.exception(e);
			return -1;
		}
		
		try{
			//wait for the first bytes up to the given timeout
			socket.setSoTimeout(timeout);
			
			// A timeout of 0 waits indefinitely for the first bytes. If the peer closed before
			// sending anything, read returns -1, and that is the return value.
			responseLength = socket.getInputStream().read(buffer, offset, (buffer.length - offset));
						
			 //If response exist and continuous receive data immediately until timeout.
			if(responseLength > 0){
				// After the first bytes, a gap longer than INTER_BYTES_TIMEOUT ms ends the read.
				socket.setSoTimeout(INTER_BYTES_TIMEOUT);
				
				int readLength;
				
				// Stops on end of stream, on a full buffer (a zero-length read returns 0), or on a
				// gap timeout, which throws.
				while((readLength = socket.getInputStream().read(buffer, offset + responseLength, buffer.length - (offset + responseLength))) > 0)
				{
					responseLength += readLength;
				}
			}
		}
		catch(SocketTimeoutException io){//no more response
		}
		catch(Exception e){
			OrLogger.exception(e);
			responseLength = -1;
		}
		finally{
			try{
				// Restored on every path, so the caller's timeout is unchanged.
				socket.setSoTimeout(originalSocketTimeout);
			}
			catch(Exception e){}
		}
		
		return responseLength;
	}
}
