/*
 * Turns throwables and stack-trace arrays into text, and trims text to its first line.
 */
package com.lanviza.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces {

	/**
	 * printStackTrace writes the full trace, including any cause chain, into the in-memory writer.
	 */
	public static String getStackTraceString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Unlike Constants.firstLine, this has no null check, so a null body throws
	 * NullPointerException.
	 */
	public static String firstLine(String body) {
		int index = body.indexOf('\n');
		if (index >= 0) {
			return body.substring(0, index);
		} else {
			return body;
		}
	}

	public static String getStackTraceString(StackTraceElement[] nativeTrace) {
		StringWriter sw = new StringWriter();
		printStackElements(nativeTrace, new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Prints each element's toString on its own line, without the "at" prefix that
	 * Throwable.printStackTrace adds.
	 */
	private static void printStackElements(StackTraceElement[] elements, PrintWriter pw) {
		for (StackTraceElement e : elements) {
			pw.println(e);
		}
	}

}
