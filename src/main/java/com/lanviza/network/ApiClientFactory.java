package com.lanviza.network;

public class ApiClientFactory {

	public EventSender createClient(String serverUrl) {
		return new EventSender(serverUrl);
	}
}
