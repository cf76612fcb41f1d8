package com.norrizo.client.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrArrayUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

//This class implements logic to send broadcast packets to the local subnet
public class BroadcastManager {
	/**
	 * Only checkWifiConnection writes this field; it holds the result of the last check.
	 */
	private boolean wifiConnected = false;
	public static final String logTag = "Network";
	public int mCuPort = 8872; // CU UDP port
	//This socket is kept alive all times, and reused so the handshake does not do thousands of sockets creations and closing
	private DatagramSocket broadcastSocket = null;

	Context mContext = null;
	public void setContext(Context context){
		mContext = context;
	}	
	public BroadcastManager(Context context){
		setContext(context);
	}

	/**
	* Tries to detect local IP address
	* WORKS ONLY if you have 1 instance of wlan in the device (that works for almost all devices, except tablets with 3G)
	* @return null if it fails else the string representation of the IP
	*/
	public String getWifiLocalIpAddress() {
	    // Returns the first IPv4, non-loopback address on the first interface named like "wlan"
	    // that has one. Any further wlan interfaces are never looked at.
	    try {
	        Enumeration<NetworkInterface> N = NetworkInterface.getNetworkInterfaces();
	        while (N.hasMoreElements()) {
	            NetworkInterface intf = N.nextElement();
	            if (intf.getName().contains("wlan")) {
	                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	                while (enumIpAddr.hasMoreElements()) {
	                    InetAddress internetAddress = enumIpAddr.nextElement();

	                    // value of internetAddress.getAddress().length is 4 for 
	                    // IPv4 and 16 of IPv6 addresses
	                    if (!internetAddress.isLoopbackAddress() && internetAddress.getAddress().length == 4) { 
	                        String wlanIP = internetAddress.getHostAddress();

	                        Log.i(logTag, wlanIP);
	                        return wlanIP;
	                    }
	                }
	            }
	        }
	    } catch (SocketException e) {
	        Log.e(logTag, e.toString());
	    }
	    return null;
	}	
	

    /**
     * This method suppose to send broadcast to the local subnet
     * The broadcast itself is used by a CU to identify itself
     * @param sendCommand the message to broadcast
     * @param timeout how long to wait for answers, in milliseconds
     * @param listener receives every answer, and (null, null) when finished
     */
	public void broadcast(String sendCommand, int timeout, NetworkListenerInterface listener){
        // One 100,000-byte buffer is reused for every answer. A longer datagram is cut to the
        // buffer length.
        byte[] receiveData = new byte[1000 * 100];
		Log.d(logTag, "Broadcast: "+sendCommand);
		DatagramPacket sendPacket;
		try {
			
			// The socket is created once and then reused. On reuse, answers queued from an earlier
			// broadcast are drained first, so they are not reported for this one.
			if (broadcastSocket == null){
				broadcastSocket = new DatagramSocket();	
			}
			else{
				clearSocket(broadcastSocket);
			}
			// Each receive waits at most 200 ms, so the deadline is re-checked at least that often
			// even when nobody answers.
			broadcastSocket.setSoTimeout(200);
	        broadcastSocket.setBroadcast(true);
	        
			byte[] sendData = sendCommand.getBytes("UTF-8");
	        
	        // The port here is the literal 8872; changing mCuPort has no effect on it.
	        sendPacket = new DatagramPacket(sendData, sendData.length, getBroadcastAddress(), 8872);
	       	broadcastSocket.send(sendPacket);
			long startTime = System.currentTimeMillis(); 
			long endTime = startTime + timeout;
			long remaining;
			do{  
				  DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
					try {
						// A receive timeout or any other receive error is ignored, and the loop
						// goes back to checking the deadline.
						broadcastSocket.receive(receivePacket);
		                String receivedMessage = OrArrayUtils.byteArrayToUtf8String(receivePacket.getData(), receivePacket.getLength());
		    			// InetAddress.toString() gives "hostname/ip", and the host name is usually
		    			// empty for a received packet. Removing "/" leaves the bare IP.
		    			Log.d(logTag, "Received: "+receivedMessage);
		                //****NOT GOOD:**** Probably read the IP from the JSON message
		                listener.onReceive(receivePacket.getAddress().toString().replace("/", ""), receivedMessage);

					} catch (Exception e) {
					}
					// remaining <= timeout also ends the loop if the clock moves back past the
					// start. With a timeout of 0 or less, exactly one receive is tried.
					remaining = endTime - System.currentTimeMillis();
			} while ((remaining > 0)&&(remaining<=timeout)); 
			// (null, null) marks the end. It is sent once, on the normal path or from the outer
			// catch.
			listener.onReceive(null,null);
			Log.d(logTag, "broadcast finished!");
		} catch (Exception e) {
			OrLogger.exception(e);
			listener.onReceive(null,null);
		} 
	}
	

	
    /**
     * Wi-Fi counts as connected only when DHCP info exists with a non-zero IP. No Context, or any
     * exception, gives false.
     */
    public boolean checkWifiConnection(){
    	boolean wifiConnected = false;
    	try{
    		DhcpInfo dhcp = null;
    		if (mContext!=null){
    			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    			dhcp = wifi.getDhcpInfo();
    		}
	        wifiConnected = (dhcp!=null)&&(dhcp.ipAddress != 0);
    	}
    	catch(Exception e){
    		OrLogger.exception(e);
    	}
    	this.wifiConnected = wifiConnected;
    	return wifiConnected;
    }

	
    /**
     * Reads and drops queued datagrams with a 1 ms timeout until a receive fails. Then the
     * previous timeout is restored, or 200 if it could not be read.
     */
    protected void clearSocket(DatagramSocket socket){
		int previousTimeout=200;
		
		try {
			previousTimeout = socket.getSoTimeout();
			
			try {
				socket.setSoTimeout(1); // Get rid of pending requests
				byte[] receiveData = new byte[1000 * 100];
				while (true)
				{
					  DatagramPacket receivePacket = new DatagramPacket(receiveData,
					                     receiveData.length);
					  socket.receive(receivePacket); // Receive a packet
				}				
			} catch (Exception e) {
			}
		} catch (Exception e1) {
		}
		
		try {
			socket.setSoTimeout(previousTimeout);
		} catch (Exception e) {
		} 
    	
    }
    
    /**
     * Returns the broadcast address from the wifi interface (or null in error)
     * @return Broadcast address, null in error
     */
    private InetAddress getBroadcastAddress() {
    	try{
    		DhcpInfo dhcp = null;
    		if (mContext!=null){
    			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    			dhcp = wifi.getDhcpInfo();
    		}
	    	if ((dhcp==null)||(dhcp.ipAddress == 0)){
	    		return InetAddress.getByName("255.255.255.255");
	    	}
	        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
	        return ipAddressInt2INet(broadcast);
    	}
    	catch(Exception e){
    		OrLogger.exception(e);
			return null;
    	}
    }
    
    /**
     * Byte k of the int, lowest first, becomes octet k. For example, 0x0101A8C0 becomes
     * 192.168.1.1.
     */
    protected InetAddress ipAddressInt2INet(int ipAddress) throws UnknownHostException{
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
          quads[k] = (byte) ((ipAddress >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
    }    
	
}
