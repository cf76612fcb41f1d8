/*
 * Listens on one UDP port in its own thread, which either constructor starts. Each datagram is
 * copied out of a shared receive buffer and passed to the event handler with the sender as
 * "host:port". Any non-null reply is sent straight back to that sender. On any socket error the
 * socket is closed and reopened after a pause, in an endless loop. send uses the same socket and
 * returns false while it is closed.
 */
package com.vallerix.commdrivers;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrThreadUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class OrUdpCom extends Thread
{
    public static int      mMaxRxDataLen          = 20000;
    public static final int     RECONNECT_CHECK_INTERVAL = 500;
    OrPortEventHandler eventsHandler 		        = null;
    DatagramSocket     serverSocket                 = null;
    int                port = -1;

    public OrUdpCom(int port, OrPortEventHandler eventsHandler){
    	this.port          = port;
        this.eventsHandler = eventsHandler;
        setName("UDP Listener " + port);
        start();
    }

    public OrUdpCom(int port, OrPortEventHandler eventsHandler, int maxRxDataLen){
        // This writes the static field, so every OrUdpCom created afterwards with the first
        // constructor also uses this buffer length.
        this.mMaxRxDataLen = maxRxDataLen;
        this.port = port;
        this.eventsHandler = eventsHandler;
        setName("UDP Listener " + port);
        start();
    }

    public void run(){
    	OrLogger.debug(getName() + " - " + OrThreadUtils.getCurrentThreadPid());
    	// The buffer size is fixed when the thread starts, and a datagram longer than the buffer
    	// is truncated by receive.
    	byte[] receiveData = new byte[mMaxRxDataLen];
        while(true)
        {
        	try
            {
                serverSocket = new DatagramSocket(port);
                while(true) {
                    DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                    serverSocket.receive(receivePacket);
                    if (eventsHandler != null){
                        // Only the received length is copied, because the buffer is reused for the
                        // next packet. For example, a 12-byte datagram in the 20000-byte buffer
                        // gives a 12-byte array.
                        byte []data = new byte[receivePacket.getLength()];
                        System.arraycopy(receivePacket.getData(), 0, data, 0, data.length);
                        String remoteIp = receivePacket.getAddress().getHostAddress() + ":" + receivePacket.getPort();
                        byte [] rsp = eventsHandler.handleReceived(remoteIp, data);
                        if (rsp != null){
                            InetAddress IPAddress = receivePacket.getAddress();
                            int port = receivePacket.getPort();
                            DatagramPacket sendPacket = new DatagramPacket(rsp, rsp.length, IPAddress, port);
                            serverSocket.send(sendPacket);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                OrLogger.error("Udp socket exception!");
				OrLogger.exception(e);
                // Closing and clearing the socket makes send return false until the next loop pass
                // binds the port again.
                if (serverSocket != null){
                    try{serverSocket.close(); serverSocket = null;}catch(Exception ee){}
                }
                try{ Thread.sleep(RECONNECT_CHECK_INTERVAL); } catch (Exception ee){OrLogger.exception(ee);}
            }
        }
    }

    public boolean send(byte[] sendData, String Ip, int port){
        try {
            if (serverSocket == null)
            	return false;
            InetAddress IPAddress = InetAddress.getByName(Ip);
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, port);
            serverSocket.send(sendPacket);
            return true;
        }catch(Exception e){
            OrLogger.exception(e);
            return false;
        }
    }
}
