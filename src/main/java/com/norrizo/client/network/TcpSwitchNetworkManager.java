/*
 * Reaches the CU through a relay rather than directly. createSocket first asks the cloud service,
 * via the global server manager, to create a connection for the current CU's MAC address. It then
 * opens plain TCP to the returned ip and port, writes the returned id, and layers TLS over that
 * socket. sslSocketFactory, readBufferOffset, closeQuietly and HanshakeStatus come from the
 * TcpsNetworkManager superclass. decompress treats a message's data as a zip archive whose first
 * entry is the payload.
 */
package com.norrizo.client.network;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrArrayUtils;
import com.vallerix.orutils.ornetwork.OrMessageWrapper;
import com.norrizo.client.Globals;
import com.norrizo.client.serverInterface.CreateConnectionResponse;
import com.norrizo.utils.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

public class TcpSwitchNetworkManager extends TcpsNetworkManager {

    CreateConnectionResponse switchData;

    public TcpSwitchNetworkManager() {
        super();
        // reinitialize vars here
        mCuPort = 0;
        mReconnectTimeout = 15 * 1000;
    }

    @Override
    protected SSLSocket createSocket() throws SSLHandshakeException, SocketTimeoutException {
        final HanshakeStatus handshakeStatus = new HanshakeStatus();

        // The request has a 5-second timeout. A null reply or one starting with "error" returns
        // null before any socket is opened.
        String response = Globals.serverNetworkManager.send("/Services/CuFinder", "CreateConnection\n" + Globals.currentCentralUnit.mac, 5 * 1000);
        if (response == null || response.startsWith("error"))
            return null;

        switchData = Globals.gson.fromJson(response, CreateConnectionResponse.class);
        // A blank ip, or a port or id of -1, marks the reply as unusable.
        if (StringTools.isNullOrEmpty(switchData.ip) || switchData.port == -1 || switchData.id == -1)
            return null;

        OrLogger.debug("[TcpSwitchNetworkManager] Connecting to " + switchData.ip + ":" + switchData.port);
        // The 10-second deadline starts before the TCP connect, so connect time counts against the
        // handshake wait below.
        long timeOut = System.currentTimeMillis() + 10000;

        SSLSocket socket = null;
        Socket s = null;

        try {
            s = new Socket(switchData.ip, switchData.port);
            OrLogger.debug("[TcpSwitchNetworkManager] Connected! starting handshake...");
            // The id is written on the plain socket before TLS starts, so it precedes the
            // handshake bytes on the wire.
            s.getOutputStream().write(OrArrayUtils.longToByteArray(switchData.id));

            // With autoClose true, closing the SSL socket also closes s; this is why the error
            // paths close whichever of the two exists.
            socket = (SSLSocket) sslSocketFactory.createSocket(s, null, s.getPort(), true);
            socket.setUseClientMode(true);

            socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    OrLogger.debug("[TcpSwitchNetworkManager] Handshake completed.");
                    // Resets the inherited read offset so buffered reading restarts for the new
                    // connection.
                    readBufferOffset = 0;
                    handshakeStatus.set(HanshakeStatus.Values.Success);
                }
            });

            socket.startHandshake();

        } catch (SSLHandshakeException SSLHE) {
            handshakeStatus.set(HanshakeStatus.Values.Failed);
            closeQuietly(socket != null ? socket : s);
            throw SSLHE;
        } catch (SocketTimeoutException STE) {
            handshakeStatus.set(HanshakeStatus.Values.Failed);
            closeQuietly(socket != null ? socket : s);
            // Rethrown as a new exception that carries only the message.
            throw new SocketTimeoutException(STE.getMessage());
        } catch (Exception e) {
            // Any other failure is logged and not rethrown; the status is Failed, so the socket is
            // closed below and null is returned.
            handshakeStatus.set(HanshakeStatus.Values.Failed);
            OrLogger.exception(e);
        }


        // startHandshake normally sets the status before it returns; if the listener has not fired
        // yet, this polls every 10 ms until the deadline.
        if (handshakeStatus.inProgress()) {
            while (handshakeStatus.inProgress() && System.currentTimeMillis() < timeOut)
                Globals.wait(10);
        }

        OrLogger.debug("[TcpSwitchNetworkManager] Create socket finished with status: " + handshakeStatus.getStatus().name());

        if (!handshakeStatus.success())
            closeQuietly(socket != null ? socket : s);

        // The socket is returned only when the listener reported Success.
        return handshakeStatus.success() ? socket : null;
    }

    @Override
    public int getDefaultPort() {
        return 0;
    }

    @Override
    public OrMessageWrapper decompress(OrMessageWrapper msg) {
        int n;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(msg.data);
            ZipInputStream inflater = new ZipInputStream(in);

            int totalLen = 0;
            byte[] buffer = new byte[100000];

            // only the first zip entry is read
            if (inflater.getNextEntry() == null)
                return null;

            // The buffer doubles whenever it fills, so a read never gets a zero-length window. For
            // 250000 bytes it fills 100000, grows to 200000, fills that, grows to 400000, then
            // reads the last 50000 and stops at end of entry.
            while ((n = inflater.read(buffer, totalLen, buffer.length - totalLen)) > 0) {
                totalLen += n;
                if (totalLen == buffer.length)
                    buffer = Arrays.copyOf(buffer, buffer.length * 2);
            }

            // The message is modified in place; data may be longer than the payload, and len holds
            // the count of valid bytes.
            msg.data = buffer;
            msg.len = totalLen;
            return msg;

        } catch (IOException e) {
            OrLogger.exception(e);
            // Null is also returned above when the archive has no entry.
            return null;
        }
    }

}
