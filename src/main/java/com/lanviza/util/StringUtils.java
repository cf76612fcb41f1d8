/*
 * Joins lists with commas, URL-encodes and decodes text, writes bytes as hex and checks email
 * syntax; firstLine forwards to Constants.firstLine.
 */
package com.lanviza.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

	/**
	 * Casts each element to String, so a non-String element throws ClassCastException; an empty
	 * list gives "".
	 */
	public static String join(List items) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (String currentItem : (List<String>) items) {
			if (!first) {
				builder.append(',');
			}
			builder.append(currentItem);
			first = false;
		}
		return builder.toString();
	}

	public static String join(String[] items) {
		return join(Arrays.asList(items));
	}

	/**
	 * Form encoding turns spaces into "+"; any failure, such as a null argument, returns null.
	 */
	public static String urlEncode(String string) {
		try {
			return URLEncoder.encode(string, "UTF-8");
		} catch (Throwable e) {
			return null;
		}
	}

	public static String urlDecode(String string) {
		try {
			// Each \xHH escape becomes %HH first, so "a\x41b" decodes to "aAb"; '+' also becomes a
			// space, and malformed input returns the argument unchanged.
			return URLDecoder.decode(string.replaceAll("\\\\x([0-9a-fA-F][0-9a-fA-F])", "%$1"), "UTF-8");
		} catch (Exception e) {
			return string;
		}
	}

	public static String firstLine(String body) {
		return Constants.firstLine(body);
	}

	/**
	 * Adding 0x100 forces three hex digits, so substring(1) always keeps a two-digit pair: byte
	 * 0x0A gives "10a" and then "0a", and byte -1 masks to 255, giving "1ff" and then "ff".
	 */
	public static String toHex(byte[] bytes) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hexString.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
		}
		return hexString.toString();
	}

	public static String joinObjects(List objects) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (Object item : objects) {
			if (!first) {
				builder.append(',');
			}
			first = false;
			builder.append(item);
		}

		return builder.toString();
	}

	/**
	 * Null or empty input is rejected first; otherwise the whole sequence must match the
	 * platform's EMAIL_ADDRESS pattern.
	 */
	public static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
}
