/*
 * Callbacks for port connect, disconnect, and received data with an optional reply.
 */
package com.vallerix.commdrivers;

public interface OrPortEventHandler {
    void onConnect();
    void onDisconnect();
    byte[] handleReceived(String remoteIp, byte[] data);
}
