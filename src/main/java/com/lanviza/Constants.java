package com.lanviza;

public class Constants {
	/** tag of the recorder's lines in the Android log */
	public static final String TAG = "LanviZa";
}
