package com.lanviza.network.http;

/**
 * Receives the server's answer to a request, on the requester's thread.
 * Either onSuccess or onFailure runs, then onSessionEnd, then onComplete.
 */
public class SessionCallback {

	/** The server answered with a 2xx status. */
	public void onSuccess(String body) {
	}

	/** The request failed, or the server answered with another status; body is its answer, if any. */
	public void onFailure(Throwable error, String body) {
	}

	/** The exchange is over; response is the server's answer, or null if there was none. */
	public void onSessionEnd(String response) {
	}

	public void onComplete() {
	}
}
