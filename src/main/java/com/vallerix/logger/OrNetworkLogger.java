/*
 * Sends each log line as one UTF-8 UDP datagram to a fixed host and port, and ignores send errors.
 */
package com.vallerix.logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class OrNetworkLogger implements OrLoggerInterface {
	public static final int  DEFAULT_TIMEOUT  = 50;
	DatagramSocket socket 	  = null;
	InetAddress    ipAddress  = null;
	int			   port       = -1;
	
	private static String newLine = System.getProperty ("line.separator");
	
	public OrNetworkLogger(String ipaddress, int port){
		try{
			socket = new DatagramSocket();
			socket.setSoTimeout(DEFAULT_TIMEOUT);
			ipAddress = InetAddress.getByName(ipaddress);
			this.port = port;
		}
		catch(Exception e){
			// If socket creation or host lookup fails, the error is logged through OrLogger and a
			// field stays null, so send drops every message.
			OrLogger.exception(e);
		}
	}

	@Override
	public void trace(String msg) {send(msg);}

	@Override
	public void debug(String msg) {send(msg);}

	@Override
	public void info(String msg) {send(msg);}

	@Override
	public void warn(String msg) {send(msg);}

	@Override
	public void error(String msg) {send(msg);}

	@Override
	public void fatal(String msg) {send(msg);}

	@Override
	public void exception(Exception e) {send("Exception! : " + e.getMessage() + newLine);}

	@Override
	public void close() {try{socket.close();}catch(Exception e){}}
	
	private void send(String msg){
		if (socket == null || ipAddress == null) return;
		try{
			// Level lines are sent with no added line separator; only exception messages end with
			// one.
			byte[] bytes = msg.getBytes("UTF-8");
			DatagramPacket packet  = new DatagramPacket(bytes, bytes.length, ipAddress, port);
			socket.send(packet);
		}
		catch(IOException e){
			//do nothing
		}
	}	
}
