/*
 * Starts an AsyncTask so that, on newer platform versions, it runs on the shared thread pool
 * alongside other tasks instead of waiting in the default serial queue.
 */
package com.norrizo.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

@SuppressLint("NewApi")
public abstract class ConcurrentAsyncTask {
	
	public static void execute(AsyncTask<Object, Object, Object> asyncTask, Object... params) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			asyncTask.execute(params);
		} else {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

}
