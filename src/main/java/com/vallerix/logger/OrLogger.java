/*
 * Static logging front end used by the whole program. Each level method drops messages below the
 * configured minimum level. It formats the rest into one line with the time, the thread name, an
 * optional caller location and optional heap usage. It then passes that same line to the main
 * logger, if one is set, and to every added logger in order. Configuration lives in static fields
 * and takes effect from the next call.
 */
package com.vallerix.logger;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

////////////////////////////////////////////
// Logger 
//

public class OrLogger {

	//+ Log levels
	public enum LogLevel{
		TRACE,
		DEBUG,
		INFO,
		WARN,
		ERROR,
		FATAL ;
	}
	//- Log levels

	//+ Variable declaration
	private static OrLoggerInterface logger   			   = null;
	/**
	 * Delivery follows the order of addition. Duplicates are allowed, so a logger added twice
	 * receives each line twice.
	 */
	private static Vector<OrLoggerInterface> additionalLogger = new Vector<OrLoggerInterface>();
	private static LogLevel minLevel						   = LogLevel.TRACE;
	private static SimpleDateFormat timeFormat               = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	private static boolean logMemoryUsage					   = false;
	private static boolean logLocation						   = false;
	//- Variable declaration

	//+ Public Functions 

	public static void SetMinLevel(LogLevel level){       
		minLevel = level; 
	}

	public static void SetLogLocation(boolean _logLocation){
		logLocation = _logLocation;
	}

	/**
	 * Returns the previous main logger so a caller can restore it later; passing null clears it.
	 */
	public static OrLoggerInterface SetLogger(OrLoggerInterface lgr){
		OrLoggerInterface old = logger;
		logger = lgr;
		return old;
	}

	public static void addLogger(OrLoggerInterface lgr){
		additionalLogger.add(lgr);
	}

	public static void close(){
		try{
			if (logger != null)
				logger.close();
			for (int i = 0; i < additionalLogger.size(); i ++)
				additionalLogger.elementAt(i).close();
		} catch (Exception ex){}
	}

	public static void enableMemoryUsageLogging(boolean toEnable){
		logMemoryUsage = toEnable;
	}

	public static boolean isMemoryUsageLoggingEnabled(){
		return logMemoryUsage;
	}

	public static void removeLogger(OrLoggerInterface lgr){
		// Matches by identity and removes only the first matching entry. The main logger set with
		// SetLogger is not affected.
		for (int i = 0; i < additionalLogger.size(); i ++){
			if (additionalLogger.elementAt(i) == lgr){
				additionalLogger.remove(i);
				return;
			}
		}
	}

	///////////////////
	//Trace
	public static void trace(String msg){
		if (minLevel.ordinal() > LogLevel.TRACE.ordinal())
			return;

		msg =  formatMessage(msg, LogLevel.TRACE);

		if (logger != null) logger.trace(msg);
		for (int i = 0; i < additionalLogger.size(); i ++)
			additionalLogger.elementAt(i).trace(msg);
	}

	//////////////////
	//debug
	public static void debug(String msg){
		// Ordinals follow declaration order from TRACE to FATAL. For example, with minLevel WARN
		// (ordinal 3), debug at ordinal 1 returns here without formatting.
		if (minLevel.ordinal() > LogLevel.DEBUG.ordinal())
			return;

		msg =  formatMessage(msg, LogLevel.DEBUG);

		if (logger != null) logger.debug(msg);
		for (int i = 0; i < additionalLogger.size(); i ++)
			additionalLogger.elementAt(i).debug(msg);    	
	}

	//////////////////
	//Info
	public static void info(String msg){
		if (minLevel.ordinal() > LogLevel.INFO.ordinal())
			return;

		msg =  formatMessage(msg, LogLevel.INFO);

		if (logger != null) logger.info(msg);
		for (int i = 0; i < additionalLogger.size(); i ++)
			additionalLogger.elementAt(i).info(msg);
	}

	/////////////////
	//Warn
	public static void warn(String msg){
		if (minLevel.ordinal() > LogLevel.WARN.ordinal())
			return;

		msg =  formatMessage(msg, LogLevel.WARN);

		if (logger != null) logger.warn(msg);
		for (int i = 0; i < additionalLogger.size(); i ++)
			additionalLogger.elementAt(i).warn(msg);
	}

	/////////////////
	//Error
	public static void error(String msg){
		if (minLevel.ordinal() > LogLevel.ERROR.ordinal())
			return;

		msg =  formatMessage(msg, LogLevel.ERROR);

		if (logger != null) logger.error(msg);
		for (int i = 0; i < additionalLogger.size(); i ++)
			additionalLogger.elementAt(i).error(msg);    	
	}

	//////////////////
	//Fatal
	public static void fatal(String msg){
		if (minLevel.ordinal() > LogLevel.FATAL.ordinal())
			return;

		msg =  formatMessage(msg, LogLevel.FATAL);

		if (logger != null) logger.fatal(msg);
		for (int i = 0; i < additionalLogger.size(); i ++)
			additionalLogger.elementAt(i).fatal(msg);    	
	}

	/////////////////////
	//Exception
	public static void exception(Exception e){
		// Gated at ERROR level. The message goes out through error as a formatted line, but each
		// logger's exception method receives the raw exception with no timestamp added here.
		if (minLevel.ordinal() > LogLevel.ERROR.ordinal()) return;

		//for all level print exception as error
		error("Exception!\n" + e.getMessage());


		if (logger != null) logger.exception(e);
		for (int i = 0; i < additionalLogger.size(); i ++)
			additionalLogger.elementAt(i).exception(e);
	}
	//- Public Functions 
	
	///////////////
	// Debug with stacktrace
	public static void debugWithTrace (String msg){
		debug(msg);
		// Each frame is logged as its own debug line, and each of those lines gets the usual
		// formatMessage prefix.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		for (int i = 0; i < trace.length; i++)
			debug (trace[i].getFileName() + ":" + trace[i].getLineNumber() + ", " + trace[i].getClassName() + ":" + trace[i].getMethodName() + "\n");
	}

	//+ Private Functions 
	private static String formatMessage(String msg, LogLevel level){

		String timeStamp = timeFormat.format(new Date());
		String logline = timeStamp + " [";
		String location = "";

		// frame 3 is the caller of the public log method
		if (logLocation){
			// With logLocation on, lines from exception and debugWithTrace show their own call
			// site in this class, because they call error and debug themselves.
			StackTraceElement element = Thread.currentThread().getStackTrace()[3];
			location = element.getFileName() + ":" + element.getLineNumber();
		}

		// The line takes the form timestamp [thread,file:line] LEVEL - msg. When location logging
		// is off, the bracket reads [thread,].
		logline = logline + Thread.currentThread().getName() +"," + location + "] " + level + " - " + msg;

		if (logMemoryUsage){
			// The garbage collection request runs on every formatted line while this is enabled,
			// so the used figure leans toward live data at the cost of a pause.
			Runtime.getRuntime().gc();
			MemoryUsage hU = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
			logline = logline + "\nUsed Memory:" + hU.getUsed(); 
		}

		return logline;
	}
	//- Private Functions 
}
