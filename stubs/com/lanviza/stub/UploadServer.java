// Stand-in for the upload server of the session recorder (com.lanviza), which is not to be had here.
// A small HTTP server on 127.0.0.1 that takes every request at one address and routes it on its "method"
// parameter (in the query or in the form), as the recorder's EventSender expects: it opens sessions, and asks
// for the app's build info until it has it; it gunzips event batches and keeps them; it stores attached files
// under files/ and screenshots (and the app icon) under screenshots/ of its folder.
// Run on its own: java com.lanviza.stub.UploadServer <port> <folder>
package com.lanviza.stub;

import com.lanviza.util.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class UploadServer implements HttpHandler {

	private static final String OK = "{\"status\":\"ok\"}";

	/** the event batches received, each as its JSON text */
	public final List<String> batches = new CopyOnWriteArrayList<String>();

	/** the fields of the build info received, or null */
	public volatile Map<String, String> buildInfo;

	public final File folder;

	private final HttpServer server;

	private final AtomicInteger count = new AtomicInteger();

	public UploadServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new UploadServer(Integer.parseInt(args[0]), new File(args[1]));
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		readForm(exchange.getRequestURI().getRawQuery(), fields);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			readParts(body, type.substring(type.indexOf("boundary=") + 9), fields, files);
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			readForm(new String(body, StandardCharsets.UTF_8), fields);
		}

		byte[] answer = answer(fields.get("method"), fields, files, body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private String answer(String method, Map<String, String> fields, Map<String, byte[]> files, byte[] body) throws IOException {
		if (Constants.METHOD_TIMED_REQUEST.equals(method)) {
			String requests = buildInfo == null ? ",\"requestBuildInfo\":true,\"requestAppIcon\":true" : "";
			return "{\"status\":\"ok\",\"token\":\"session" + count.incrementAndGet() + "\"" + requests + "}";
		}
		if (Constants.METHOD_SESSION_DATA.equals(method)) {
			boolean gzip = body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b;
			byte[] data = gzip ? new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes() : body;
			batches.add(fields.containsKey("data") ? fields.get("data") : new String(data, StandardCharsets.UTF_8));
			return OK;
		}
		if (Constants.METHOD_FILE.equals(method)) {
			String name = fields.get("name");
			if (fields.get("sessionToken") == null || name == null || name.isEmpty() || !files.containsKey("file")) {
				return "{\"status\":\"fail\",\"message\":\"a file needs a session token, a name and its content\"}";
			}
			write(new File(folder, "files/" + new File(name).getName()), files.get("file"));
			return "{\"status\":\"ok\",\"url\":\"" + getUrl() + "files/" + name + "\"}";
		}
		if (Constants.METHOD_SCREENSHOT.equals(method)) {
			if (fields.containsKey("activities")) {
				buildInfo = fields;
			}
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				write(new File(folder, "screenshots/" + count.incrementAndGet() + "-" + fields.get(file.getKey())), file.getValue());
			}
			return OK;
		}
		return "{\"status\":\"fail\",\"message\":\"unknown method " + method + "\"}";
	}

	private static void write(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	private static void readForm(String form, Map<String, String> fields) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
	}

	/** A part with a file name puts its content in files, and its file name in fields. */
	private static void readParts(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);

		int start = indexOf(data, delimiter, 0);
		int next;
		while (start >= 0 && (next = indexOf(data, delimiter, start + delimiter.length)) >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
			String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (fileName != null) {
				files.put(name, content);
			}
			fields.put(name, fileName != null ? fileName : new String(content, StandardCharsets.UTF_8));
			start = next;
		}
	}

	private static String headerValue(String headers, String key) {
		Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}
}
