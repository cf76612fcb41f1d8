package com.norrizo.utils;

import android.content.Context;
import android.text.InputFilter;

import com.norrizo.client.Globals;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Tools {

	// offset of the phone's time zone from UTC now, in minutes
	public static int getLocalTimeZoneOffset() {
		return getTimeZoneOffsetByName(TimeZone.getDefault().getID());
	}

	// offset of the zone from UTC now, in minutes
	public static int getTimeZoneOffsetByName(String timeZoneId) {
		return TimeZone.getTimeZone(timeZoneId).getOffset(System.currentTimeMillis()) / 60000;
	}

	// date and time now in the zone, with its GMT offset
	public static String getTimeStringFromTimeZone(Context context, TimeZone timeZone) {
		DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);
		Date now = new Date();
		return dateFormat.format(now) + " " + timeFormat.format(now) + " " + Globals.formatTimeZone(getTimeZoneOffsetByName(timeZone.getID()));
	}

	// lets only a dotted IPv4 address be typed: digits and dots, at most 4 parts of 0-255
	public static InputFilter[] getIpAddressFilter() {
		InputFilter filter = (source, start, end, dest, dstart, dend) -> {
			if (end > start) {
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
				if (!result.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))
					return "";
				for (String part : result.split("\\.")) {
					if (Integer.parseInt(part) > 255)
						return "";
				}
			}
			return null;
		};
		return new InputFilter[]{filter};
	}

	public static String getStringFromStream(InputStream in) throws IOException {
		return StringTools.stringFromInputStream(in);
	}
}
