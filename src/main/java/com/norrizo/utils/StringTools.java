package com.norrizo.utils;

import android.content.Context;
import android.os.Build;
import android.util.Patterns;

import com.norrizo.client.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.BreakIterator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringTools {

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isValidEmail(String email) {
		return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// the phone's name, e.g. "Samsung SM-G950F"
	public static String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		String model = Build.MODEL == null ? "" : Build.MODEL;
		if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US)))
			return model;
		return (manufacturer.isEmpty() ? "" : Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1) + " ") + model;
	}

	public static String stringFromInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
		return out.toString("UTF-8");
	}

	// "2h\n30min": hours and minutes on two lines
	public static String minutesToHours(Context context, int minutes) {
		return formatMinutes(context, minutes, "\n");
	}

	// "2h 30min"
	public static String minutesToHoursOneLine(Context context, int minutes) {
		return formatMinutes(context, minutes, " ");
	}

	private static String formatMinutes(Context context, int minutes, String separator) {
		int hours = minutes / 60;
		int rest = minutes % 60;
		String hoursText = String.format(Locale.getDefault(), "%d%s", hours, context.getString(R.string.hours));
		String minutesText = String.format(Locale.getDefault(), "%d%s", rest, context.getString(R.string.min));
		if (hours == 0)
			return minutesText;
		if (rest == 0)
			return hoursText;
		return hoursText + separator + minutesText;
	}

	// time in ms; the format is PHP-like: Y year, y two-digit year, m month, d day ("Y-m-d")
	public static String getDate(long time, String format) {
		return format(time, format, "Yymd", new String[]{"yyyy", "yy", "MM", "dd"});
	}

	// time in ms; the format is PHP-like: H hour (0-23), h hour (1-12), m minute, s second ("H:m")
	public static String getTime(long time, String format) {
		return format(time, format, "Hhms", new String[]{"HH", "hh", "mm", "ss"});
	}

	private static String format(long time, String format, String letters, String[] patterns) {
		StringBuilder pattern = new StringBuilder();
		for (char c : format.toCharArray()) {
			int index = letters.indexOf(c);
			if (index >= 0)
				pattern.append(patterns[index]);
			else if (Character.isLetter(c) || c == '\'')
				pattern.append(c == '\'' ? "''" : "'" + c + "'");
			else
				pattern.append(c);
		}
		return new SimpleDateFormat(pattern.toString(), Locale.getDefault()).format(new Date(time));
	}

	// number of characters as the user sees them (an emoji counts as one)
	public static int getGraphicLength(String text) {
		if (text == null)
			return 0;
		BreakIterator iterator = BreakIterator.getCharacterInstance();
		iterator.setText(text);
		int count = 0;
		while (iterator.next() != BreakIterator.DONE)
			count++;
		return count;
	}

	public static boolean hasEmoji(String text) {
		if (text == null)
			return false;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
					|| (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F || cp == 0x200D)
				return true;
			i += Character.charCount(cp);
		}
		return false;
	}
}
