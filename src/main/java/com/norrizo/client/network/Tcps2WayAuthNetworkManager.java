/*
 * Connects directly to the CU over TLS, by default on port 23789, using the inherited
 * sslSocketFactory. mCuAddress must be set before createSocket runs. The socket is returned only
 * after the handshake listener has reported success within 10 seconds; otherwise it is closed and
 * null is returned, while handshake and timeout errors are rethrown.
 */
package com.norrizo.client.network;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

public class Tcps2WayAuthNetworkManager extends TcpsNetworkManager {

    public Tcps2WayAuthNetworkManager() {
        super();
        mCuPort = (int) 23789;
    }

    @Override
    protected SSLSocket createSocket() throws SSLHandshakeException, SocketTimeoutException {

        final HanshakeStatus handshakeStatus = new HanshakeStatus();
        // Without a factory no connection is attempted.
        if (sslSocketFactory == null)
            return null;

        long timeOut = System.currentTimeMillis() + 10000;
        SSLSocket result = null;

        try {
            result = (SSLSocket)sslSocketFactory.createSocket();
            // Connect waits up to 10 seconds. A null mCuAddress throws here, is logged by the
            // generic catch, and the method ends with null.
            result.connect(new InetSocketAddress(mCuAddress.getHostAddress(), mCuPort), 10000);
            OrLogger.debug(Arrays.toString(result.getEnabledProtocols()));
            OrLogger.debug(Arrays.toString(result.getEnabledCipherSuites()));
            result.setUseClientMode(true);
            result.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    // Resets the inherited read offset once TLS is established so reading starts
                    // fresh on this connection.
                    readBufferOffset = 0;
                    handshakeStatus.set(HanshakeStatus.Values.Success);
                }
            });
            // The 5-second read timeout also bounds handshake reads, so a silent CU surfaces as
            // the SocketTimeoutException that is rethrown below.
            result.setSoTimeout(5000);
            result.startHandshake();
        } catch (SSLHandshakeException SSLHE) {
            closeQuietly(result);
            throw SSLHE;
        } catch (SocketTimeoutException STE) {
            closeQuietly(result);
            throw new SocketTimeoutException(STE.getMessage());

        } catch (Exception e) {
            OrLogger.exception(e);
        }

        // Polls every 10 ms in case the listener runs after startHandshake returns, giving up at
        // the 10-second deadline.
        if (handshakeStatus.inProgress()) {
            while (handshakeStatus.inProgress() && System.currentTimeMillis() < timeOut)
                Globals.wait(10);
        }

        if (!handshakeStatus.success()) {
            closeQuietly(result);
            return null;
        }
        return result;
    }

    @Override
    public int getDefaultPort() {
        return 23789;
    }


}
