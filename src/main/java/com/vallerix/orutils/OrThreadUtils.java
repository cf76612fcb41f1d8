package com.vallerix.orutils;

public class OrThreadUtils {
	
	public static long getCurrentThreadPid()
	{
		return Thread.currentThread().getId();
	}
}
