package com.lanviza.network.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Parameters of a POST: sent form-encoded, or as multipart/form-data once a file is added.
 */
public class RequestParams {

	private final String boundary = "lanviza-" + UUID.randomUUID();

	private final Map<String, String> texts = new LinkedHashMap<String, String>();

	private final List<FilePart> files = new ArrayList<FilePart>();

	public void put(String key, String value) {
		texts.put(key, value);
	}

	public void putFile(String key, InputStream data, String fileName, String contentType) {
		files.add(new FilePart(key, data, fileName, contentType));
	}

	String getContentType() {
		return files.isEmpty() ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + boundary;
	}

	/** Reads the files and returns the encoded body. */
	byte[] toBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (files.isEmpty()) {
			String separator = "";
			for (Map.Entry<String, String> text : texts.entrySet()) {
				out.write((separator + URLEncoder.encode(text.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(text.getValue()), "UTF-8")).getBytes("UTF-8"));
				separator = "&";
			}
			return out.toByteArray();
		}

		for (Map.Entry<String, String> text : texts.entrySet()) {
			writePartHeader(out, "name=\"" + text.getKey() + "\"", null);
			out.write(String.valueOf(text.getValue()).getBytes("UTF-8"));
		}
		for (FilePart file : files) {
			writePartHeader(out, "name=\"" + file.key + "\"; filename=\"" + file.fileName + "\"", file.contentType);
			byte[] buffer = new byte[8192];
			for (int read; (read = file.data.read(buffer)) > 0; ) {
				out.write(buffer, 0, read);
			}
			file.data.close();
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private void writePartHeader(ByteArrayOutputStream out, String disposition, String contentType) throws IOException {
		String header = (out.size() > 0 ? "\r\n" : "") + "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
				+ (contentType != null ? "Content-Type: " + contentType + "\r\n" : "") + "\r\n";
		out.write(header.getBytes("UTF-8"));
	}

	private static class FilePart {
		final String key;
		final InputStream data;
		final String fileName;
		final String contentType;

		FilePart(String key, InputStream data, String fileName, String contentType) {
			this.key = key;
			this.data = data;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}
}
