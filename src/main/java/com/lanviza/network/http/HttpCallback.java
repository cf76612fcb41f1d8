package com.lanviza.network.http;

/**
 * Callback of the event transport's uploads.
 */
public class HttpCallback extends SessionCallback {
}
