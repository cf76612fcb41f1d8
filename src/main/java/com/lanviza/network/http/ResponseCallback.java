package com.lanviza.network.http;

/**
 * Callback of an upload whose answer the caller reads.
 */
public abstract class ResponseCallback extends SessionCallback {
}
