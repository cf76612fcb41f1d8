/*
 * Asks the server's CuFinder service either for a unit's address or for a new connection. Each
 * call queues a ServerAsyncSend whose command line ends in a newline followed by the id. Each
 * reply is checked for null and for an "error:" prefix, then parsed with Gson. The result goes to
 * the caller's ServerResponseHandler through applyHandler, which skips a null handler. Errors
 * deliver null data, except for a reply that parsed but has no ip, which delivers the raw text.
 */
package com.norrizo.client.serverInterface;

import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.utils.StringTools;

public class ServerInterface {

	public static void getCuAddress( final String cuId, final ServerResponseHandler handler) {
		Log.d("comm", "getCuAddress");
		ServerAsyncSend serverAsyncSend = new ServerAsyncSend("/Services/CuFinder", "GetAddress\n", cuId, new ServerAsyncSend.ResponseHandler() {
			
			@Override
			public void onReceive(String message, boolean timeOut) {
				
				if (message == null) {
					applyHandler(handler, null, true);
					return;
				}
				
				if (message.startsWith("error:")) {
					applyHandler(handler, null, true);
					return;
				}
				
				try {
					CuAddress cuAddress = Globals.gson.fromJson(message, CuAddress.class);
					if (cuAddress != null && !StringTools.isNullOrEmpty(cuAddress.ip)) {
						applyHandler(handler, cuAddress, false);
					} else {
						// The reply parsed but has no ip, so the raw reply text is passed with
						// isError true and the caller can inspect it.
						applyHandler(handler, message, true);
					}
					
				} catch (Exception e) {
					// Malformed JSON also lands here; it is logged and reported as an error with
					// no data.
					OrLogger.exception(e);
					applyHandler(handler, null, true);
				}
			}
		} );
		serverAsyncSend.run();
	}

	public static void createConnection( final String cuId, final ServerResponseHandler handler) {
		Log.d("comm", "createConnection");
		ServerAsyncSend serverAsyncSend = new ServerAsyncSend("/Services/CuFinder", "CreateConnection\n", cuId, new ServerAsyncSend.ResponseHandler() {
			
			@Override
			public void onReceive(String message, boolean timeOut) {
				
				if (message == null) {
					applyHandler(handler, null, true);
					return;
				}
				
				if (message.startsWith("error:")) {
					applyHandler(handler, null, true);
					return;
				}
				
				try {
					CreateConnectionResponse connection = Globals.gson.fromJson(message, CreateConnectionResponse.class);
					if (connection != null && !StringTools.isNullOrEmpty(connection.ip)) {
						applyHandler(handler, connection, false);
					} else {
						applyHandler(handler, message, true);
					}
					
				} catch (Exception e) {
					OrLogger.exception(e);
					applyHandler(handler, null, true);
				}
			}
		} );
		serverAsyncSend.run();
	}
	
	private static void applyHandler(ServerResponseHandler handler, Object data, boolean isError)	{
		if (handler != null) {
			handler.onReceive(data, isError);
		}		
	}
}
