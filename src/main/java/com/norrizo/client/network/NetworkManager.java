/*
 * Holds the shared state of one CU connection (its address, port, protocol and connected/busy
 * flags) and supplies placeholder send, reconnect and disconnect methods that the concrete
 * managers override. Callers set the target through a setCuAddress overload; the string forms
 * resolve the host into mCuAddress, and the two-argument form stores the port first so that it is
 * already in place when the address is logged and resolved. Helpers find the device's IPv4 address
 * on a wlan interface, drain queued datagrams from a UDP socket, and turn an int or a string into
 * an InetAddress.
 */
package com.norrizo.client.network;

import android.util.Log;

import com.vallerix.logger.OrLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.net.ssl.SSLHandshakeException;

public class NetworkManager {
    public static final String logTag = "Network";
    public boolean connected = false;
    public static enum Protocol {UDP, TCPS, HTTP, HTTPS, DEMO};

    private DatagramSocket broadcastSocket;
    public Protocol protocol = Protocol.UDP;
    public boolean busy = false;

    /** Current CU connections vars */
    protected InetAddress mCuAddress = null;
    /**
     * Subclasses reassign this in their constructors, for example 0 for the switch manager and
     * 23789 for the two-way-auth manager.
     */
    public int mCuPort = 8872; // UDP port by default

    /** local network vars */
    private boolean wifiConnected = false;

    // Functions overridden by the concrete network managers ///////////
    public String send(String message, int timeout) {
        // The base version returns null, which callers receive as "no response".
        return null;
    }
    ;
    public String sendCancel(String message, int timeout) {
        return null;
    }
    ;
    public void reconnect() throws SSLHandshakeException, SocketTimeoutException {
    }
    ;

    public void disconnect() {
    }
    ;
    public int getDefaultPort() {
        return 8872;
    } // default as UDP

    /////////////////////////////////

    public void setCuAddress(String CuIp, int port) {
        this.mCuPort = port;
        setCuAddress(CuIp);
    }

    public void setCuAddress(String cuIp) {
        Log.d("NorriZoApp", "NetworkManager.setCuAddress(" + cuIp);
        Log.d("NorriZoApp", "NetworkManager.port(" + mCuPort);

        // If the host cannot be resolved, the exception is logged and mCuAddress keeps its
        // previous value, so getCuAddress still reports the old target.
        try {
            mCuAddress = ipAddressString2INet(cuIp);
        } catch (UnknownHostException e) {
            OrLogger.exception(e);
        }
    }

    public String getCuAddress() {
        // Null until an address has been set.
        return mCuAddress == null ? null : mCuAddress.getHostAddress();
    }

    public InetAddress getCuInetAddress() {
        return mCuAddress;
    }

    public void setCuAddress(InetAddress cuAddress) {
        this.mCuAddress = cuAddress;
    }

    public String getWifiLocalIpAddress() {
        try {
            // Returns the first non-loopback 4-byte (IPv4) address on the first interface whose
            // name contains "wlan". The length check skips IPv6 addresses. The result is null when
            // there is no such interface or address, or when enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (!intf.getName().contains("wlan"))
                    continue;
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && (inetAddress.getAddress().length == 4)) {
                        Log.i(logTag, inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(logTag, ex.toString());
        }

        return null;
    }


    protected void clearSocket(DatagramSocket s) {
        // If the current timeout cannot be read, this 200 ms value is what gets restored below.
        int to = 200;
        try {
            to = s.getSoTimeout();

            // drain pending packets only when the current timeout could be read
            try {
                // With a 1 ms timeout, each receive either returns a queued packet, which is
                // discarded, or throws once the queue is empty, and that ends the loop. The
                // 100000-byte buffer is reused for every packet.
                s.setSoTimeout((int) 1);
                byte[] buffer = new byte[100000];
                while (true) {
                    DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                    s.receive(p);
                }
            } catch (Exception e) {
                ;
            }
        } catch (Exception e) {
            ;
        }

        // Puts back the caller's timeout so that later receives keep their original blocking
        // behaviour.
        try {
            s.setSoTimeout(to);
        } catch (Exception e) {
            ;
        }

    }

    protected InetAddress ipAddressInt2INet(int ipAddress) throws UnknownHostException {
        byte[] b;
        b = new byte[4];

        // little-endian
        for (int i = 0; i < 4; i++)
            b[i] = (byte) ((ipAddress >> (i * 8)) & 0xff);

        return InetAddress.getByAddress(b);
    }

    protected InetAddress ipAddressString2INet(String ipAddress) throws UnknownHostException {
        // A literal IP is parsed without a lookup, but a host name triggers a DNS query, so this
        // call can block.
        return InetAddress.getByName(ipAddress);
    }
}
