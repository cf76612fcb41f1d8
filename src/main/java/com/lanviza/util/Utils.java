package com.lanviza.util;

public class Utils {

	/** command that prints the device's log, in the "time" format that LogcatReader parses */
	public static final String LOGCAT_COMMAND = Constants.ENCODED_TEXT_2;

	public static String firstLine(String body) {
		return Constants.firstLine(body);
	}
}
