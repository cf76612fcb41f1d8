/*
 * Runs one server request off the UI thread and hands the reply back on the UI thread.
 * doInBackground joins command and data into one string and sends it through the shared
 * Globals.serverNetworkManager. onPostExecute then passes the returned string to the
 * ResponseHandler along with a timeout flag. Callers build the task with a handler and start it
 * with run().
 */
package com.norrizo.client.serverInterface;

import android.os.AsyncTask;

import com.norrizo.client.Globals;

public class ServerAsyncSend extends AsyncTask<Object, Object, Object> {
	public interface ResponseHandler {
		
		void onReceive(String message, boolean timeOut);
	}
	String path;
	String command;
	String data;
	int timeout;
	ResponseHandler handler;
	
	public ServerAsyncSend(String path, String command, String data, ResponseHandler handler) {
		// The default timeout of 5000 is passed to send unchanged.
		init(path, command, data, 5000, handler);
	}

	public ServerAsyncSend(String path, String command, String data, int timeout, ResponseHandler handler) {
		init(path, command, data, timeout, handler);
	}

	private void init( String path, String command, String data, int timeout, ResponseHandler handler ) {
		this.path = path;
		this.command = command;
		this.data = data;
		this.timeout = timeout;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Object... arg0) {
		if (Globals.serverNetworkManager == null) {
			return null;
		}
		return Globals.serverNetworkManager.send(path, command + data, timeout);
	}
	

	@Override
	protected void onPostExecute(Object message) {
		String strMsg = (String)message;
		// A null reply, for example when no network manager exists, is reported with timeOut
		// false.
		if (strMsg != null && strMsg.startsWith("error:timeout")) {
			handler.onReceive(strMsg, true);
		} else {
			handler.onReceive(strMsg, false);
		}
	}

	protected void run() {
		// The thread pool executor lets several requests run in parallel instead of queuing them
		// one after another.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
