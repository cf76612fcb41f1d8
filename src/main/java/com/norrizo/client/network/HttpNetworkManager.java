/*
 * Sends commands to the central unit as plain HTTP POSTs to /commands on mCuAddress and mCuPort,
 * with port 80 as the default, and returns the response body decoded as UTF-8. send counts callers
 * in sendTokens and holds the instance lock for each request, while sendCancel calls internalSend
 * directly without the counter or the lock. Failures are logged and yield null, except a missing
 * address, which yields an error string.
 */
package com.norrizo.client.network;

import android.util.Log;

import com.vallerix.logger.OrLogger;

import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpNetworkManager extends NetworkManager {
	
	HttpClient httpClient = null;
	
	public HttpNetworkManager(){
		protocol = Protocol.HTTP;
		mCuPort = 80; // CU HTTP port
		try{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10*1000);
			HttpConnectionParams.setSoTimeout(httpParams, 10*1000);
			// One client is shared by every request; each request also sets its own parameters, so
			// its read timeout comes from the caller.
			httpClient = new DefaultHttpClient(httpParams);		
		}
		catch(Exception e){
			OrLogger.exception(e);
		}			
	}
	

	@Override
	public void setCuAddress(String ip) {
		try {
			mCuAddress = ipAddressString2INet(ip);
		} catch (UnknownHostException e) {
			OrLogger.exception(e);
		}		
	}	
	

	private int sendTokens = 2;
	
	@Override
	public String send(String data, int timeout) {
		// When the counter is zero, send returns null at once without taking the lock.
		if (sendTokens == 0){
			return null;
		}
		synchronized (this) {
			sendTokens--;
			if (sendTokens == 0){
				busy = true;
			}
			// The lock is held for the whole request, so requests made through send run one at a
			// time.
			String answer = internalSend(data, timeout);
			sendTokens++;
			busy = false;
			return answer;
		}
		
	}	
	
	private String internalSend(String data, int timeout){
		// If setCuAddress never resolved an address, the call stops here and returns an error
		// string instead of null.
		if (mCuAddress == null){
			return "error:mCuAddress is Null";
		}
		//Commands address of the CU web server
		String serverCommandsAddress="http://"+mCuAddress.getHostAddress() + ":" + mCuPort + "/commands";
		Log.d("comm", "serverCommandsAddress"+serverCommandsAddress);
		try {
			HttpPost httppostreq = new HttpPost(serverCommandsAddress);
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10*1000);
			// The connect timeout is fixed at 10 s, while the read timeout is the caller's value
			// in milliseconds.
			HttpConnectionParams.setSoTimeout(httpParams, timeout);	
		
			httppostreq.setParams(httpParams);
			ByteArrayEntity stringEntity = new ByteArrayEntity(data.getBytes("UTF-8"));
			httppostreq.setEntity(stringEntity);
			HttpResponse httpresponse = httpClient.execute(httppostreq);
			String response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
			return response;

		} catch (Exception e) {
			OrLogger.exception(e);
		}	
		return null;
	}
	
	@Override
	public  String sendCancel(String data, int timeout) {
		return internalSend(data, timeout);
	}
	
	@Override
	public int getDefaultPort(){
		return 80;
	}
	
}
