package com.lanviza.network.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Parameters of an upload: texts and files.
 */
public class MultipartRequest extends RequestParams {

	public void add(String key, File file) throws FileNotFoundException {
		putFile(key, new FileInputStream(file), file.getName(), "application/octet-stream");
	}

	public void add(String key, String value) {
		put(key, value);
	}
}
