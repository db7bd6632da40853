package com.valralor.utility;

import java.util.Hashtable;
import java.util.Map;

public class ObjectPost {

	/**
	 * Hashtable is synchronized, so post and collect may run on different threads.
	 */
	private static Map<Long, Object> table = new Hashtable<Long, Object>();
	private static long lastKey;

	public static synchronized long post(Object object) {
		// The key is the posting time in milliseconds, moved past the last key so that two posts
		// in the same millisecond each keep their own.
		Long key = Math.max(System.currentTimeMillis(), lastKey + 1);
		lastKey = key;
		table.put(key, object);
		return key;
	}

	public static Object collect(long key) {
		// Removing means an object can be collected once; a second collect returns null.
		return table.remove(key);
	}
}
