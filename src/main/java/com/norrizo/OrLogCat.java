package com.norrizo;

import android.util.Log;

import com.vallerix.logger.OrLoggerInterface;

//OrLogger's sink onto the Android log
public class OrLogCat implements OrLoggerInterface {
	
	public static final String TAG = "NorriZo";

	@Override
	public void trace(String msg) {Log.v(TAG, msg);}

	@Override
	public void debug(String msg) {Log.d(TAG, msg);}

	@Override
	public void info(String msg) {Log.i(TAG, msg);}

	@Override
	public void warn(String msg) {Log.w(TAG, msg);}

	@Override
	public void error(String msg) {Log.e(TAG, msg);}

	@Override
	public void fatal(String msg) {Log.wtf(TAG, msg);}

	@Override
	public void exception(Exception e) {Log.e(TAG, "Exception! : " + e.getMessage(), e);}

	@Override
	public void close() {}
}
