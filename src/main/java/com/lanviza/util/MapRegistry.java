/*
 * Keeps maps in one shared registry under integer handles, so callers can pass a handle around and
 * later fetch or discard its map.
 */
package com.lanviza.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapRegistry {

	private static MapRegistry instance;
	private int nextId = 0;
	private final Map entries = Collections.synchronizedMap(new HashMap());

	public static MapRegistry getInstance() {
		if (null == instance) {
			synchronized (MapRegistry.class) {
				if (null == instance) {
					instance = new MapRegistry();
				}
			}
		}
		return instance;
	}

	public int store(final Map dict) {
		int handle = -1;
		synchronized (this) {
			// Taken under the lock so that concurrent stores get distinct handles, counting up
			// from 0.
			handle = nextId;
			nextId += 1;
		}
		entries.put(handle, dict);
		return handle;
	}

	public Map fetch(final Integer i) {
		// Yields null for a handle that was never stored or has been discarded.
		return (Map) entries.get(i);
	}

	public void discard(final Integer i) {
		entries.remove(i);
	}

	public int count() {
		return entries.size();
	}
}
