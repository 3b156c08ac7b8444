/*
 * Holds one static synchronized map for the process. Single calls are locked, but iterating it
 * needs a synchronized block on the map, and entries stay until removed.
 */
package com.obletia.icongo.android.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One map shared by every screen of the process, used to hand values from one screen to the next
 * (search terms, the address level being loaded, a "submit" marker and so on).
 */
public class Session {
	private static final Map<String, Object> session = Collections
			.synchronizedMap(new HashMap<String, Object>());

	public static Map<String, Object> getSession() {
		return session;
	}
}
