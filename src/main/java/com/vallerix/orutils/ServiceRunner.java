/*
 * Sends a string as the body of an HTTP POST with Apache HttpClient, prints the URL, round-trip
 * time, request and response, and returns the response body.
 */
package com.vallerix.orutils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class ServiceRunner { 
	public static String run(String url, String query) {  
		HttpClient client = HttpClients.createDefault(); 
		HttpPost httpPost = new HttpPost(url); 
		String responseString = null;
		try {
			httpPost.setEntity(new StringEntity(query));
			long t1 = System.currentTimeMillis();
			HttpResponse response = client.execute(httpPost);
			long t2 = System.currentTimeMillis();
			// Milliseconds are printed as seconds, so a 1500 ms call prints 1.5.
			double execTimeMillis = t2 - t1;
			responseString = EntityUtils.toString(response.getEntity());
			
			System.out.println(url + " Execution Time: " + execTimeMillis / 1000.0 +", Data: " + query + ", Response: " + responseString); 
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		// Null when building, sending or reading the request throws.
		return responseString;
	} 
	
	public static void main(String[] args) {
	}
	
}
