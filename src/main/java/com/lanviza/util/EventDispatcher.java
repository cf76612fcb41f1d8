/*
 * Relays lifecycle, request, file and error events to each registered LifecycleListener in the
 * order the listeners were added. Each notify method walks the shared list and calls one callback
 * on every listener.
 */
package com.lanviza.util;

import android.app.Activity;
import android.content.Context;

import com.lanviza.core.LifecycleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class EventDispatcher {

	/**
	 * Duplicates are kept, so a listener added twice receives each event twice. The list has no
	 * locking. Adding a listener during a notify loop makes the iterator throw
	 * ConcurrentModificationException.
	 */
	ArrayList listeners = new ArrayList();

	public void addListener(final LifecycleListener listener) {
		// Null listeners are ignored, so the loops never meet a null entry.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void notifyStart(final Context context) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			// An exception thrown by one listener ends the loop, and listeners after it miss the
			// event.
			listener.onStart(context);
		}
	}

	public void notifyEvent(final Context context, final JSONObject object) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			listener.handleRequest(context, object);
		}
	}

	public void notifySession(final Context context, final JSONObject response) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			listener.onSessionStart(context, response);
		}
	}

	public void notifyActivityStarted(final Activity activity) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			listener.onActivityStarted(activity);
		}
	}

	public void notifyActivityStopped(final Activity activity) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			listener.onActivityStopped(activity);
		}
	}

	public void notifyError(final Throwable e) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			// The throwable is only passed on, never rethrown.
			listener.onThrowable(e);
		}
	}

	public void notifyFile(final File file) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			listener.onFileReady(file);
		}
	}

	public void notifyBackground() {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			listener.onBackground();
		}
	}

	public void notifyForeground() {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			LifecycleListener listener = (LifecycleListener) iter.next();
			listener.onForeground();
		}
	}

}
