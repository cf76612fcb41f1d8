/*
 * Sends text requests to a central unit over a mutually authenticated TLS connection and returns
 * the reply text, or null or an "error:..." string on failure. setSSLContext builds the socket
 * factory from the central unit's Base64 CA certificate, client certificate and client key. send
 * keeps one shared socket and reconnects it when needed; sendCancel uses a separate socket from
 * createSocket. Each request is wrapped in an OrMessageWrapper with a rising id and
 * length-prefixed. On the shared socket, a ReaderThread decodes incoming frames and hands each
 * response to the caller waiting on that id.
 */
package com.norrizo.client.network;

import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrArrayUtils;
import com.vallerix.orutils.OrBase64;
import com.vallerix.orutils.ornetwork.OrMessageWrapper;
import com.vallerix.orutils.ornetwork.OrPrefixLengthEncapsulation;
import com.vallerix.orutils.ornetwork.OrSocketUtils;
import com.norrizo.client.Globals;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TcpsNetworkManager extends NetworkManager {

    /**
     * Protects the client key entry; the same array must be passed to setKeyEntry and to
     * keyManagerFactory.init, or the key manager cannot recover the key.
     */
    char[] clientsPass = {'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'};
    SSLSocketFactory sslSocketFactory;
    SSLSocket sslSocket = null;
    final String keyStoreFormat = "BKS"; //BKS

    /**
     * Used only by internalSend when it reads a separate socket directly; the ReaderThread has its
     * own buffer and queue.
     */
    Vector<byte[]> rawMessages = new Vector<>();
    byte[] readBuffer = new byte[100000];
    int readBufferOffset = 0;
    int messageId = 1;
    /**
     * Set by the ReaderThread each time a frame is decoded; 0 means nothing has been received yet,
     * and send then skips the idle check.
     */
    long lastMessageTime = 0;
    ReaderThread reader = null;
    int errorCount = 0;
    /**
     * Length of the window, in milliseconds, during which other send callers wait for a reconnect
     * to finish.
     */
    protected long mReconnectTimeout = 10000; // ms
    /**
     * End of the current reconnect window, or 0 when none is running; reconnect clears it in its
     * finally block.
     */
    long reconnectEndTime = 0;
    /**
     * While set, reconnect returns at once without opening a socket.
     */
    boolean disableReconnect = false;

    final static String moduleName = "[Tcps] ";

    public TcpsNetworkManager() {
        protocol = Protocol.TCPS;
    }

    @Override
    public int getDefaultPort() {
        return 23789;
    }

    /**
     * The port is stored before delegating, because the one-argument overload rebuilds the TLS
     * context for the new address.
     */
    @Override
    public void setCuAddress(String address, int port) {
        mCuPort = port;
        setCuAddress(address);
    }

    @Override
    public void setCuAddress(String address) {
        super.setCuAddress(address);
        try {
            setSSLContext();
        } catch (Exception e) {
            e.printStackTrace();
            OrLogger.exception(e);
        }
    }

    /**
     * Parses DER bytes, as decoded from the central unit's Base64 fields, into an X.509
     * certificate.
     */
    public static X509Certificate generateCertificateFromDER(byte[] certBytes) throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes));
    }

    /**
     * Expects an unencrypted PKCS#8 DER RSA key; any other key type fails the cast or the key
     * spec.
     */
    public static RSAPrivateKey generatePrivateKeyFromDER(byte[] keyBytes) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");

        return (RSAPrivateKey) factory.generatePrivate(spec);
    }

    /**
     * Errors are logged and swallowed, so on failure sslSocketFactory keeps its previous value, or
     * null on the first call.
     */
    public void setSSLContext() {

        try {
            byte[] rootCaByteArr = OrBase64.decode(Globals.currentCentralUnit.cuCertificate);
            byte[] clientCrtByteAray = OrBase64.decode(Globals.currentCentralUnit.deviceCertificate);
            byte[] clientPrivateKeyByteArray = OrBase64.decode(Globals.currentCentralUnit.devicePrivateKey);

            X509Certificate caCert = generateCertificateFromDER(rootCaByteArr);

            X509Certificate clientCert = generateCertificateFromDER(clientCrtByteAray);

            // Key store for client
            KeyStore keyStore = KeyStore.getInstance(keyStoreFormat);
            // Loading with a null stream creates an empty in-memory key store, which is then
            // filled with entries.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("client-cert", clientCert);
            Certificate[] certificateChain = new Certificate[1];
            certificateChain[0] = clientCert;

            RSAPrivateKey privateKey = generatePrivateKeyFromDER(clientPrivateKeyByteArray);

            // The one-element chain holds just the client certificate; no intermediates are sent
            // in the handshake.
            keyStore.setKeyEntry("client-key", privateKey, clientsPass, certificateChain);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, clientsPass);
            KeyManager[] kms = keyManagerFactory.getKeyManagers();


            // Key store for CA
            KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            localTrustStore.load(null, null);
            localTrustStore.setCertificateEntry("caRoot", caCert);

            // Create a trust manager that trusts the central unit's root CA
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(localTrustStore);


            // The context authenticates the client with kms and accepts only servers whose chain
            // leads to caCert.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(kms, tmf.getTrustManagers(), new SecureRandom());

            // The open socket was built from the old factory, so it is closed before the new
            // factory is installed.
            if (sslSocket != null) {
                try {
                    sslSocket.close();
                } catch (Exception e) {
                    Log.e("Network", Log.getStackTraceString(e));
                }
            }
            sslSocketFactory = sslContext.getSocketFactory();

            OrLogger.debugWithTrace(moduleName + "Finished setting the ssl context");
        } catch (Exception e) {
            OrLogger.exception(e);
        }
    }

    /**
     * Decides under the lock whether this caller must reconnect, so only one caller opens a new
     * socket per window. It reconnects when the socket is not connected, when no frame has arrived
     * for 240000 ms, or after two null results in a row. Example: at now = 1000000 with a 10000 ms
     * timeout, reconnectEndTime becomes 1010000, and other callers wait in the loop until
     * reconnect sets it back to 0 or the time passes.
     */
    @Override
    public String send(String data, int timeout) {
        boolean reconnect = false;
        long now;

        synchronized (this) {
            now = System.currentTimeMillis();

            if (reconnectEndTime < now) {
                if (!OrSocketUtils.isSocketConnected(sslSocket)
                        || (lastMessageTime != 0 && now - lastMessageTime > 240000)
                        || errorCount >= 2) {
                    reconnect = true;
                    reconnectEndTime = now + mReconnectTimeout;
                    errorCount = 0;
                }
            }
        }

        // Callers that did not win the reconnect block until the window ends, then use whatever
        // socket exists.
        if (!reconnect && reconnectEndTime > now) {
            OrLogger.debug(moduleName + "Waiting for connection...");
            while (reconnectEndTime > System.currentTimeMillis()) Globals.wait(10);
        }

        try {
            if (reconnect)
                reconnect();

            // A null socket here means createSocket failed or returned null; the caller gets null
            // without a write being tried.
            if (sslSocket == null)
                return null;
        } catch (SSLHandshakeException e) {
            OrLogger.exception(e);
            return "error:SSLHandshakeException";
        } catch (Exception e) {
            OrLogger.exception(e);
        }

        // Only null results count as errors; "error:..." strings reset the count like a success.
        String result = internalSend(sslSocket, data, timeout);
        if(result == null)
            errorCount++;
        else
            errorCount = 0;
        return result;
    }

    /**
     * A separate socket is used so the request does not wait behind the shared connection; it is
     * read directly in internalSend.
     */
    @Override
    public String sendCancel(String data, int timeout) {
        // send on a separate socket
        SSLSocket socket = null;
        try {
            socket = createSocket();
        } catch (Exception e) {
            OrLogger.exception(e);
        }
        return internalSend(socket, data, timeout);
    }

    /**
     * Returns the reply text, null on timeout, disconnect or a null socket, or an "error:..."
     * string on an exception. Replies arriving on the shared socket are matched through the
     * ReaderThread; on any other socket this method reads the frames itself.
     */
    private String internalSend(Socket socket, String data, int timeout) {
        if(socket == null)
            return null;

        try {
            long startTime = System.currentTimeMillis();
            long endTime = startTime + timeout;
            byte[] dataBuffer = data.getBytes("UTF-8");
            // Each request takes the next messageId, and the reply is matched by that id.
            OrMessageWrapper message = new OrMessageWrapper(OrMessageWrapper.MessageType.Request, (byte) 0, messageId++, dataBuffer, dataBuffer.length);
            byte[] serializedMessage = message.toByteArray();
            byte[] encapsulated = OrPrefixLengthEncapsulation.encapsulate(serializedMessage, 0, serializedMessage.length);

            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(encapsulated);
            outputStream.flush();
            OrLogger.debug(moduleName + "Message id:" + message.id + ", Data: " + data + " sent...");

            OrMessageWrapper response = null;

            // Frames with another id or a non-response type are decoded and dropped while reading.
            if(socket != sslSocket) {
                //some extra socket, read directly from socket...
                while(System.currentTimeMillis() < endTime) {
                    int size = OrSocketUtils.readFromSocket(socket, readBuffer, readBufferOffset, (int) Math.max(endTime - System.currentTimeMillis(), 10));
                    if (size < 0) {
                        OrLogger.debug(moduleName + "Current socket disconnected! Operation failed!");
                        return null;
                    }
                    if (size == 0) {
                        if (!socket.isConnected()) {
                            OrLogger.debug(moduleName + "Current socket disconnected! Operation failed!");
                            return null;
                        }
                        continue;
                    }

                    readBufferOffset += size;
                    // The offset is replaced by the value packetsToMessages returns, and the next
                    // read appends at that position.
                    readBufferOffset = OrPrefixLengthEncapsulation.packetsToMessages(rawMessages, readBuffer, readBufferOffset);

                    while(!rawMessages.isEmpty()) {
                        byte[] rawMsg = rawMessages.remove(0);
                        OrMessageWrapper msg = OrMessageWrapper.fromByteArray(rawMsg, 0, rawMsg.length);
                        if(msg.messageType == OrMessageWrapper.MessageType.Response) {
                            if(msg.id == message.id)
                                response = msg;
                        }
                    }
                    if(response != null)
                        break;
                }
            } else {
                // pass through the reader thread and wait for response
                if(reader == null || reader.isKilled())
                    reader = new ReaderThread(this);

                // The holder is registered before waiting so the reader can fill it; the reader
                // removes it when a reply comes, and removeWaitingThread covers the timeout case.
                int msgId = message.id;
                WaitingThreadHolder holder = new WaitingThreadHolder(Thread.currentThread());
                ReaderThread currentReader = reader;
                currentReader.addWaitingThread(msgId, holder);

                // The reader interrupts this thread when the matching reply arrives or when it
                // stops.
                Globals.wait(timeout);

                // Hopefully we have a response
                response = holder.response;
                currentReader.removeWaitingThread(msgId);
            }

            if(response == null)
                return null;

            // The return value is ignored, so an override must change the given message in place
            // to take effect.
            decompress(response);

            String responseString = OrArrayUtils.byteArrayToUtf8String(response.data, response.len);

            long responseTime = System.currentTimeMillis();
            OrLogger.debug(moduleName + "Response time: " + (responseTime - startTime) / 1000.0f + " Response Data: " + responseString);
            return responseString;
        } catch (SSLHandshakeException e) {
            OrLogger.exception(e);
            return "error:SSLHandshakeException";
        } catch (SSLException e) {
            OrLogger.exception(e);
            try {
                closeConnection();
                sslSocket = createSocket();
            } catch (SSLHandshakeException e1) {
                OrLogger.exception(e1);
                return "error:SSLHandshakeException";
            } catch (SocketTimeoutException e1) {
                OrLogger.exception(e1);
                return "error:SocketTimeoutException";
            }
            return "error:" + e.getMessage();
        } catch (Exception e) {
            OrLogger.exception(e);
            return "error:" + e.getMessage();
        }
    }

    /**
     * Setting disableReconnect first keeps the ReaderThread and send from opening a new connection
     * after this call.
     */
    @Override
    public void disconnect() {
        SSLSocket socket = sslSocket;
        OrLogger.debug(moduleName + "[restartApp] disconnecting " + (socket != null ? socket.getLocalPort() : "") + ", " + toString());
        disableReconnect = true;
        closeConnection();
    }

    /**
     * The reader's flag is set before the socket is closed, so the read failure caused by the
     * close does not trigger a reconnect from the reader thread.
     */
    public void closeConnection() {
        ReaderThread currentReader = reader;
        if(currentReader != null) {
            currentReader.stopReader();
            reader = null;
        }

        SSLSocket socket = sslSocket;
        if(socket != null) {
            try { socket.close(); } catch (Exception e) { }
            sslSocket = null;
        }
    }

    /**
     * Also called by the ReaderThread when its socket drops; the finally block resets the
     * reconnect window and error count whether or not createSocket succeeds.
     */
    @Override
    public void reconnect() throws SSLHandshakeException, SocketTimeoutException {
        OrLogger.debug(moduleName + "Reconnecting, " + toString());
        if(disableReconnect) return;
        closeConnection();
        // Opens a window here only when no caller of send opened one already.
        if(reconnectEndTime == 0) reconnectEndTime = System.currentTimeMillis() + mReconnectTimeout;

        try {
            sslSocket = createSocket();
            if(sslSocket != null)
                OrLogger.debug("[restartApp] [reconnect()]:" + sslSocket.getLocalPort() + ", " + toString());
        } catch (SSLHandshakeException | SocketTimeoutException e) {
            throw e;
        } finally {
            reconnectEndTime = 0;
            errorCount = 0;
            disableReconnect = false;
        }
    }

    /**
     * Returns null here, so send, reconnect and sendCancel get no socket unless a subclass
     * overrides this method.
     */
    protected SSLSocket createSocket() throws SSLHandshakeException, SocketTimeoutException {
        return null;
    }

    protected static void closeQuietly(Socket socket) {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (Exception e) {
            OrLogger.exception(e);
        }
    }

    // Hook for subclasses to decompress a response; returns it unchanged by default
    public OrMessageWrapper decompress(OrMessageWrapper message) {
        return message;
    }

    /**
     * Reads the shared socket on its own thread and sends each response to the caller waiting on
     * its id. It captures the socket present at construction and starts itself in the constructor,
     * so sslSocket must be set first.
     */
    public class ReaderThread extends Thread {

        byte[] readBuffer = new byte[100000];
        int readBufferOffset = 0;
        HashMap<Integer, WaitingThreadHolder> waitingThreads = new HashMap<>();
        Vector<byte[]> rawMessages = new Vector<>();
        SSLSocket socket;
        boolean killFlag = false;
        TcpsNetworkManager networkManager;

        public ReaderThread(TcpsNetworkManager manager) {
            super();
            networkManager = manager;
            socket = networkManager.sslSocket;
            start();
        }

        public void addWaitingThread(int id, WaitingThreadHolder holder) {
            synchronized (waitingThreads) {
                waitingThreads.put(id, holder);
            }
        }

        public void removeWaitingThread(int id) {
            synchronized (waitingThreads) {
                waitingThreads.remove(id);
            }
        }

        public boolean isKilled() {
            return killFlag;
        }

        public void stopReader() {
            killFlag = true;
        }

        /**
         * Loops until stopped or the socket fails, with a timeout argument of 1000 per read; a
         * size of 0 just loops again.
         */
        @Override
        public void run() {

            while(!killFlag) {
                int size = OrSocketUtils.readFromSocket(socket, readBuffer, readBufferOffset, 1000);
                if(size < 0) {
                    OrLogger.debug(moduleName + "ReaderThread socket disconnected! Exiting...");
                    // Reconnects only if not stopped and the manager still uses this reader's
                    // socket, so a reader on an old socket never replaces a newer connection.
                    if(!killFlag && networkManager.sslSocket == socket) {
                        try {
                            networkManager.reconnect();
                        } catch (Exception e) {
                            OrLogger.exception(e);
                        }
                    }
                    killFlag = true;
                    break;
                }
                else if(size == 0)
                    continue;

                readBufferOffset += size;
                readBufferOffset = OrPrefixLengthEncapsulation.packetsToMessages(rawMessages, readBuffer, readBufferOffset);

                while(!rawMessages.isEmpty()) {
                    byte[] rawMsg = rawMessages.remove(0);
                    OrMessageWrapper msg = OrMessageWrapper.fromByteArray(rawMsg, 0, rawMsg.length);
                    lastMessageTime = System.currentTimeMillis();

                    if(msg.messageType == OrMessageWrapper.MessageType.Response) {
                        // The holder is removed before its thread is interrupted, so the caller
                        // finds holder.response already set when it wakes.
                        if(waitingThreads.containsKey(msg.id)) {
                            synchronized (waitingThreads) {
                                WaitingThreadHolder holder = waitingThreads.remove(msg.id);
                                holder.response = msg;
                                holder.thread.interrupt();
                            }
                        } else {
                            OrLogger.debug(moduleName + "Got response id " + msg.id + " with no waiting thread.");
                        }
                    }
                }
            }
            // release all waiting threads
            if(killFlag == true) {
                // Callers still waiting are woken with no response set, so internalSend returns
                // null for them.
                synchronized (waitingThreads) {
                    for(WaitingThreadHolder h : waitingThreads.values()) {
                        h.thread.interrupt();
                    }
                }
            }
        }
    }

    /**
     * Links a waiting caller's thread to the response slot the ReaderThread fills for its message
     * id.
     */
    public class WaitingThreadHolder {
        Thread thread;
        OrMessageWrapper response = null;

        public WaitingThreadHolder(Thread thread) {
            this.thread = thread;
        }
    }
}
