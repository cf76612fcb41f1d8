/*
 * Static file helpers that read whole files as bytes or UTF-8 text, and write bytes, text or
 * serialized maps. The Safely variants turn IOException into a false return.
 */
package com.lanviza.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

public class FileUtils {

	public static String readText(final File source) throws IOException {
		byte[] buffer = readBytes(source);
		return new String(buffer, "UTF-8");
	}

	public static byte[] readBytes(final File source) throws IOException {
		long fileSize = source.length();
		FileInputStream fis = new FileInputStream(source);
		// The size is taken from length() at call time and cast to int. If the file shrinks, the
		// tail stays zero. If it grows, the extra bytes are not read.
		byte[] buffer = new byte[(int) fileSize];

		for (int offset = 0; offset < buffer.length;) {
			int readBytes = fis.read(buffer, offset, buffer.length - offset);
			// read returns -1 at end of file. The loop also covers short reads that fill the
			// buffer in pieces.
			if (readBytes <= 0) {
				break;
			} else {
				offset += readBytes;
			}
		}

		fis.close();

		return buffer;
	}

	public static String readText(final String source) throws IOException {
		return readText(new File(source));
	}

	public static Object readObject2(final String path) throws IOException,
			ClassNotFoundException {
		FileInputStream fis = new FileInputStream(path);
		try {
			// The finally block closes the file stream even when deserialization throws.
			ObjectInputStream in = new ObjectInputStream(fis);
			return in.readObject();
		} finally {
			fis.close();
		}
	}

	public static void writeBytes(final String path, final byte[] bytes)
			throws IOException {
		writeBytes(new File(StringUtils.firstLine(path)), bytes);
	}

	private static void writeBytes(final File file, final byte[] bytes)
			throws IOException {
		// Creates the file, or overwrites an existing one.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bytes);
		fos.flush();
		fos.close();
	}

	public static boolean writeBytesSafely(final File file, final byte[] bytes) {
		try {
			writeBytes(file, bytes);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	public static boolean writeTextSafely(final File f, final String content) {
		try {
			writeText(f, content);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	private static void writeText(final File f, final String content)
			throws IOException {
		FileOutputStream fout = new FileOutputStream(f);
		// No charset is given, so the text is encoded with the platform default charset.
		OutputStreamWriter myOutWriter = new OutputStreamWriter(fout);
		BufferedWriter out = new BufferedWriter(myOutWriter);
		out.write(content);
		// Closing the BufferedWriter also closes the writer and stream under it. The two closes
		// after it have no further effect.
		out.close();
		myOutWriter.close();
		fout.close();
	}

	private static void writeMap(final File file, final Map object)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		// The map and everything in it must be serializable. Otherwise writeObject throws
		// NotSerializableException, which is an IOException, and writeMapSafely returns false.
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(object);
		oos.flush();
		oos.close();
		fos.close();
	}

	public static boolean writeMapSafely(final File file, final Map map) {
		try {
			writeMap(file, map);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

}
