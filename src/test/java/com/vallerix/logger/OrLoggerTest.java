package com.vallerix.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;

public class OrLoggerTest {

	@After
	public void reset() {
		OrLogger.SetMinLevel(OrLogger.LogLevel.TRACE);
		OrLogger.SetLogger(null);
	}

	@Test
	public void logsToTheConsoleAboveTheMinimumLevel() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			OrLogger.SetLogger(new OrConsoleLogger());
			OrLogger.SetMinLevel(OrLogger.LogLevel.INFO);
			OrLogger.debug("hidden");
			OrLogger.info("shown");
		} finally {
			System.setOut(out);
		}
		String text = captured.toString();
		assertFalse(text.contains("hidden"));
		assertTrue(text.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[.*,\\] INFO - shown\\R"));
	}

	@Test
	public void sendsEachLineAsAUdpDatagram() throws Exception {
		try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			listener.setSoTimeout(5000);
			OrNetworkLogger network = new OrNetworkLogger("127.0.0.1", listener.getLocalPort());
			OrLogger.addLogger(network);
			try {
				OrLogger.warn("over the wire");
			} finally {
				OrLogger.removeLogger(network);
			}
			DatagramPacket packet = new DatagramPacket(new byte[1000], 1000);
			listener.receive(packet);
			String line = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
			assertTrue(line, line.endsWith("WARN - over the wire"));
			assertEquals(-1, line.indexOf('\n'));
		}
	}
}
