/*
 * Runs as a thread that launches the logcat command and turns its output into entries for the
 * LogSink, keeping only lines from this process. Each line is matched against a "MM-dd
 * HH:mm:ss.mmm L/tag(pid): message" pattern. The year taken at construction is prefixed to the
 * timestamp because logcat lines carry none. The stopped and paused flags from LogReader steer the
 * loop, and while paused, lines are still read but discarded.
 */
package com.lanviza.logs;

import android.util.Log;

import com.lanviza.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogcatReader extends LogReader {

	protected static final String THREAD_NAME = "lanviza-logcat-reader";

	private InputStreamReader reader;
	private Pattern LINE_PATTERN = null;
	private final int currentYear;
	private final String processId;

	public LogcatReader(LogSink queue) {
		super(queue);
		setName(THREAD_NAME);
		currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// Kept as text because parseLine compares it with the pid group of the regex.
		processId = String.valueOf(pid);
	}

	@Override
	public void run() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(Utils.LOGCAT_COMMAND);
			reader = new InputStreamReader(process.getInputStream());
			BufferedReader br = new BufferedReader(reader);
			while (!stopped) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				if (!paused) {
					Entry logCatEntry = parseLine(line, processId);
					if (logCatEntry == null) {
						continue;
					}
					sink.onEntry(logCatEntry.timestamp, logCatEntry.level, logCatEntry.tag, logCatEntry.message);
				}
				Thread.sleep(1);
				gotOutput = true;
			}
			
			// gotOutput is set only for lines that gave an entry or arrived while paused, because
			// unmatched lines skip to the next iteration first. So onFinished fires only when
			// nothing usable came out of logcat; otherwise the thread ends without notifying the
			// sink.
			if (!gotOutput) {
				// looks like this machine does not give logs off logcat
				sink.onFinished();
			}

			process.destroy();

		} catch (Throwable t) {
			if (process != null) {
				process.destroy();
			}
			Log.e(com.lanviza.Constants.TAG, "Throwable", t);
		}

		if (reader != null) {
			reader = null;
		}
	}

	@Override
	public void close() {
		super.close();
		if (reader != null) {
			reader = null;
		}
	}

	Entry parseLine(String line, String pid1) {
		Entry logCatEntry = new Entry();

		if (LINE_PATTERN == null) {
			LINE_PATTERN = Pattern.compile("^([0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}) (\\w)/([\\s\\w\\.\\-_\\(\\)\\[\\]\\{\\}\\#\\$\\%\\^\\&\\*\\@\\<\\>\\\\\\/\\:]+)\\s*\\(\\s*(\\d+)\\s*\\):\\s?(.*)$");
		}

		// check if line matches pattern
		Matcher m = LINE_PATTERN.matcher(line);
		if (!m.matches()) {
			return null;
		}

		// check if line is from the process we're looking for
		logCatEntry.pid = m.group(4);
		if (!logCatEntry.pid.equals(pid1)) {
			return null;
		}

		logCatEntry.timestamp = parseTimestamp(currentYear + "-" + m.group(1));
		logCatEntry.level = m.group(2).trim();
		logCatEntry.tag = m.group(3).trim();
		logCatEntry.message = m.group(5);

		return logCatEntry;
	}

	/**
	 * Returns 0 when the string does not parse.
	 */
	private long parseTimestamp(String datestr) {
		long timestamp = 0;
		try {
			timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").parse(datestr).getTime();
		} catch (Exception ex) {
			/* ignore */
		}
		return timestamp;
	}

}
