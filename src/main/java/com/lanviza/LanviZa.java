package com.lanviza;

/**
 * The recorder's public types.
 */
public class LanviZa {

	/** Chooses which of the app's log lines are recorded as events. */
	public interface LogEventFilter {
		boolean accept(String level, String tag, String message);
	}
}
