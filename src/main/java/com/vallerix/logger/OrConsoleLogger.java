package com.vallerix.logger;

public class OrConsoleLogger implements OrLoggerInterface {

	@Override
	public void trace(String msg) {System.out.println(msg);}

	@Override
	public void debug(String msg) {System.out.println(msg);}

	@Override
	public void info(String msg) {System.out.println(msg);}

	@Override
	public void warn(String msg) {System.out.println(msg);}

	@Override
	public void error(String msg) {System.err.println(msg);}

	@Override
	public void fatal(String msg) {System.err.println(msg);}

	@Override
	public void exception(Exception e) {e.printStackTrace();}

	@Override
	public void close() {}
}
