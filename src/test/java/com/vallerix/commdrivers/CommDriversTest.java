package com.vallerix.commdrivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommDriversTest {

	/** Answers every received message with "ack:" + message and records the calls. */
	static class Recorder implements OrPortEventHandler {
		final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);

		public void onConnect() {events.add("connect");}

		public void onDisconnect() {events.add("disconnect");}

		public byte[] handleReceived(String remoteIp, byte[] data) {
			events.add(remoteIp + " " + new String(data));
			return ("ack:" + new String(data)).getBytes();
		}
	}

	@Test
	public void udpListenerAnswersADatagramOnLoopback() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {port = free.getLocalPort();}
		Recorder handler = new Recorder();
		OrUdpCom udp = new OrUdpCom(port, handler);

		try (DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			client.setSoTimeout(200);
			DatagramPacket reply = new DatagramPacket(new byte[100], 100);
			for (int i = 0; ; i++) { // the listener binds on its own thread
				client.send(new DatagramPacket("FIND".getBytes(), 4, InetAddress.getLoopbackAddress(), port));
				try {client.receive(reply); break;} catch (java.net.SocketTimeoutException e) {if (i == 20) throw e;}
			}
			assertEquals("ack:FIND", new String(reply.getData(), 0, reply.getLength()));
			assertEquals("127.0.0.1:" + client.getLocalPort() + " FIND", handler.events.poll(1, TimeUnit.SECONDS));

			assertTrue(udp.send("hello".getBytes(), "127.0.0.1", client.getLocalPort()));
			client.receive(reply);
			assertEquals("hello", new String(reply.getData(), 0, reply.getLength()));
		}
	}

	@Test
	public void serialPortExchangesBytesWithTheDevice() throws Exception {
		File dir = Files.createTempDirectory("pty").toFile();
		File port = new File(dir, "port"), device = new File(dir, "device");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device).start();
		try {
			for (int i = 0; i < 50 && !(port.exists() && device.exists()); i++) Thread.sleep(100);
			Recorder handler = new Recorder();
			PortWrapper serial = new PortWrapper(port.getPath(), handler);
			assertTrue(serial.connected);
			assertEquals("connect", handler.events.poll(1, TimeUnit.SECONDS));

			try (FileOutputStream toPort = new FileOutputStream(device); FileInputStream fromPort = new FileInputStream(device)) {
				toPort.write("ping".getBytes());
				assertEquals("null ping", handler.events.poll(5, TimeUnit.SECONDS));
				byte[] ack = new byte[8];
				int n = 0;
				while (n < ack.length) n += fromPort.read(ack, n, ack.length - n);
				assertArrayEquals("ack:ping".getBytes(), ack);

				assertTrue(serial.send("data".getBytes()));
				byte[] data = new byte[4];
				n = 0;
				while (n < data.length) n += fromPort.read(data, n, data.length - n);
				assertArrayEquals("data".getBytes(), data);
			}
			serial.close();
			assertTrue(!serial.connected && !serial.send(new byte[] {1}));
		} finally {
			socat.destroy();
		}
	}
}
