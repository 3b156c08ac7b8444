/*
 * Both methods open the same private file on every call and pick the typed accessor by instanceof,
 * so a key must be read back with a default of the class it was written with.
 */
package com.obletia.icongo.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the app's shared preferences file. The type stored or read
 * follows the class of the value (put) or of the default (get); anything else is kept as text.
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Null and every other class, Double and String included, are stored as String.valueOf
			// text, so null becomes "null".
			editor.putString(key, String.valueOf(object));
		}
		// commit writes to disk before returning, so put blocks its thread; the success flag it
		// returns is ignored.
		editor.commit();
	}

	/**
	 * Returns the stored value, or defaultObject when the key is absent.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A key written with another type makes the typed getter throw ClassCastException. A null
		// default reads the key as a String.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}
}
