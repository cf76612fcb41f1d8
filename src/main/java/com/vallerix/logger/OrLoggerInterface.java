/*
 * Sink for formatted log lines by level, plus raw exceptions and shutdown.
 */
package com.vallerix.logger;

public interface OrLoggerInterface {
	
	void trace	  (String msg);
	void debug	  (String msg);
	void info	  (String msg);
	void warn	  (String msg);
	void error	  (String msg);
	void fatal	  (String msg);
	void exception(Exception e);
	void close	  ();
}
