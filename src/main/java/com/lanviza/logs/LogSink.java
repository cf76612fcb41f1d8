package com.lanviza.logs;

/**
 * Receives the log lines that a LogReader reads.
 */
public interface LogSink {

	void onEntry(long timestamp, String level, String tag, String message);

	/** The reader got no log lines from its source, and gave up. */
	void onFinished();
}
