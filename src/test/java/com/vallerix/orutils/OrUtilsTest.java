package com.vallerix.orutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class OrUtilsTest {

	private static File zip(File dir, String... entries) throws Exception {
		File zip = new File(dir, "test.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : entries) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) out.write(("content of " + name).getBytes());
			}
		}
		return zip;
	}

	@Test
	public void unzipsFoldersAndFiles() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File zip = zip(dir, "conf/", "conf/a.txt", "b.txt");
		File out = new File(dir, "out");
		assertTrue(OrZipUtils.unZip(zip.getPath(), out.getPath()));
		assertTrue(new File(out, "conf").isDirectory());
		assertEquals("content of conf/a.txt", new String(Files.readAllBytes(new File(out, "conf/a.txt").toPath())));
		assertEquals("content of b.txt", new String(Files.readAllBytes(new File(out, "b.txt").toPath())));
	}

	@Test
	public void refusesAnEntryOutsideTheOutputFolder() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File zip = zip(dir, "../evil.txt");
		assertFalse(OrZipUtils.unZip(zip.getPath(), new File(dir, "out").getPath()));
		assertFalse(new File(dir, "evil.txt").exists());
	}

	@Test
	public void reschedulingReplacesThePendingRun() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		AtomicLong ranAt = new AtomicLong();
		ReschedulableTimer timer = new ReschedulableTimer(() -> {runs.incrementAndGet(); ranAt.set(System.nanoTime());});
		long start = System.nanoTime();
		timer.schedule(2000);
		timer.reschedule(200);
		Thread.sleep(2500);
		timer.cancel();
		assertEquals(1, runs.get());
		long after = TimeUnit.NANOSECONDS.toMillis(ranAt.get() - start);
		assertTrue(after + " ms", after >= 199 && after < 2000); // Timer's clock counts whole milliseconds
	}

	public final CountDownLatch called = new CountDownLatch(1);
	public volatile String received;

	public void onData(String data) {
		received = data;
		called.countDown();
	}

	@Test
	public void threadRunnerCallsTheMethodAfterTheDelay() throws Exception {
		long start = System.nanoTime();
		ThreadRunner.RunWithStringData(this, getClass().getMethod("onData", String.class), "late", 200);
		assertTrue(called.await(5, TimeUnit.SECONDS));
		assertEquals("late", received);
		assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 200);
	}

	@Test
	public void serviceRunnerPostsTheBodyAndReturnsTheAnswer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					+ " by " + exchange.getRequestMethod()).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("got {\"a\":1} by POST", ServiceRunner.run(url + "/echo", "{\"a\":1}"));
		} finally {
			server.stop(0);
		}
		assertNull(ServiceRunner.run("http://127.0.0.1:1/none", "x"));
	}

	@Test
	public void runsBashCommands() throws Exception {
		assertEquals("hello", OrLinuxUtils.execBashCommand("echo hello").trim());
		File marker = new File(Files.createTempDirectory("bash").toFile(), "done");
		assertTrue(OrLinuxUtils.sendBashCommand("touch " + marker));
		for (int i = 0; i < 50 && !marker.exists(); i++) Thread.sleep(50);
		assertTrue(marker.exists());
	}
}
