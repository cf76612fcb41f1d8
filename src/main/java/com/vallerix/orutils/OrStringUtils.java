package com.vallerix.orutils;

public class OrStringUtils {
	
	public static boolean isNullOrEmpty(String str)
	{
		return str == null || str.isEmpty();
	}
}
