package com.lanviza.session;

import com.lanviza.network.EventSender;
import com.lanviza.util.Constants;

/**
 * A recording session: the token the server gave it (null until the server answers),
 * and the sender that talks to that server.
 */
public class Session {

	/** token of the events recorded before the server gave one; they are renamed once it does */
	public static final String DEFAULT_TOKEN = Constants.ANONYMOUS_OPTION;

	private final EventSender sender;

	private final String token;

	public Session(EventSender sender, String token) {
		this.sender = sender;
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public EventSender getSender() {
		return sender;
	}
}
