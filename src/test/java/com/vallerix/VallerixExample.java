package com.vallerix;

import com.vallerix.commdrivers.OrPortEventHandler;
import com.vallerix.commdrivers.OrUdpCom;
import com.vallerix.logger.OrConsoleLogger;
import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.ornetwork.OrPrefixLengthEncapsulation;

import java.net.DatagramSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * One use of the com.vallerix library, started as a program that calls it starts: the logger set to the console,
 * a message framed with OrPrefixLengthEncapsulation, sent by an OrUdpCom on a free port of 127.0.0.1 to itself,
 * then read back and unframed; it prints the message sent and the one read back.
 * Run: mvn -q test -Dtest=VallerixExample
 */
public class VallerixExample {

	@Test
	public void sendsAFramedMessageAndReadsItBack() throws Exception {
		OrLogger.SetLogger(new OrConsoleLogger());
		final BlockingQueue<byte[]> received = new ArrayBlockingQueue<byte[]>(1);
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {port = free.getLocalPort();}
		OrUdpCom udp = new OrUdpCom(port, new OrPortEventHandler() {
			public void onConnect() {}

			public void onDisconnect() {}

			public byte[] handleReceived(String remoteIp, byte[] data) {received.add(data); return null;}
		});

		byte[] message = "hello from com.vallerix".getBytes();
		byte[] frame = OrPrefixLengthEncapsulation.encapsulate(message, 0, message.length);
		OrLogger.info("sent: " + new String(message));
		for (int i = 0; i < 100 && !udp.send(frame, "127.0.0.1", port); i++) Thread.sleep(50); // the listener binds on its own thread
		byte[] back = received.poll(5, TimeUnit.SECONDS);
		OrLogger.info("read back: " + new String(OrPrefixLengthEncapsulation.decapsulate(back, 0, back.length)));
	}
}
