/*
 * Sends each request as one UDP datagram to the central unit and returns the text of the single
 * datagram received in reply. send reuses one socket and drops the request with null while another
 * send is in progress; sendCancel uses a fresh socket and a different port, so it does not collide
 * with a running send. send returns "error:timeout" or "error:exception" on failure, and
 * sendCancel returns null.
 */
package com.norrizo.client.network;

import android.content.Context;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrArrayUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

public class UdpNetworkManager extends NetworkManager {
    private DatagramSocket socket;

    public UdpNetworkManager(Context context) {
        protocol = Protocol.UDP;
        try {

            socket = new DatagramSocket();

        } catch (Exception e) {
            OrLogger.exception(e);
        }
    }

    /**
     * data must be at least four characters long, as its first four are used as a log prefix. The
     * busy flag is cleared in finally, so a failed exchange never leaves the manager blocked.
     */
    @Override
    public String send(String data, int timeout) {
        String result;
        String debugLogPrefix = data.substring(0, 4);
        if (busy)
            return null;

        synchronized (this) {
            busy = true;
            byte[] receiveData = new byte[100000];
            try {
                if (socket == null) {
                    socket = new DatagramSocket();
                } else {
                    clearSocket(socket);
                }
                socket.setSoTimeout(timeout);
                socket.setBroadcast(false);

                byte[] sendData = data.getBytes("UTF-8");
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, mCuAddress, 8872);
                socket.send(sendPacket);

                // A reply longer than the 100000-byte buffer is cut to the buffer length.
                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                socket.receive(receivePacket);
                result = OrArrayUtils.byteArrayToUtf8String(receivePacket.getData(), receivePacket.getLength());
            } catch (SocketTimeoutException e){
                result = "error:timeout";
                Log.d("comm", debugLogPrefix + " Send timeout");
            } catch (Exception e) {
                e.printStackTrace();
                result = "error:exception";
            } finally {
                busy = false;
            }

        }
        return result;
    }

    @Override
    public String sendCancel(String data, int timeout) {
        String result = null;
        byte[] receiveData = new byte[100000];
        try {
            // The socket is opened for this call only and is not closed before returning.
            DatagramSocket sSocket = new DatagramSocket();
            sSocket.setSoTimeout(timeout);
            sSocket.setBroadcast(false);

            byte[] sendData = data.getBytes("UTF-8");
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, mCuAddress, 8873);
            sSocket.send(sendPacket);

            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            sSocket.receive(receivePacket);
            result = OrArrayUtils.byteArrayToUtf8String(receivePacket.getData(), receivePacket.getLength());
        } catch (Exception e){
            OrLogger.exception(e);
        }
        return result;
    }

}
