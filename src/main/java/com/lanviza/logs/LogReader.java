package com.lanviza.logs;

import android.os.Process;

/**
 * Reads this process's own log lines on its own thread, and hands them to a sink until closed.
 */
public abstract class LogReader extends Thread {

	protected final LogSink sink;

	/** the process whose lines are read: this one */
	protected final int pid = Process.myPid();

	protected volatile boolean stopped = false;

	/** while set, lines read are dropped */
	protected volatile boolean paused = false;

	protected boolean gotOutput = false;

	protected LogReader(LogSink sink) {
		this.sink = sink;
	}

	public void close() {
		stopped = true;
	}

	/** One log line. */
	static class Entry {
		String pid;
		long timestamp;
		String level;
		String tag;
		String message;
	}
}
