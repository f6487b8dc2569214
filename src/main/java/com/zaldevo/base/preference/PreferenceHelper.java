/*
 * Wraps named SharedPreferences files and records every name passed to getInstance in a static
 * set, so clearAll can empty each of those files along with the default preferences. Writes are
 * committed synchronously. Reads go through getAll, so a value stored as another type can still be
 * read as a string or a boolean.
 */
package com.zaldevo.base.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class PreferenceHelper {
	/**
	 * Holds only the names opened since this process started, so files opened in an earlier run
	 * are not included.
	 */
	private static final Set<String> opened = new HashSet<String>();
	private final SharedPreferences preferences;

	private PreferenceHelper(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static PreferenceHelper getInstance(Context context, String name) {
		synchronized (opened) {
			opened.add(name);
		}
		return new PreferenceHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		// A null value removes the key instead of storing null.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	public String getString(String key) {
		// Reading through getAll avoids the ClassCastException that getString would throw on a
		// stored Integer; for example, an Integer 5 comes back as the string 5.
		Object value = preferences.getAll().get(key);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String key) {
		Object value = preferences.getAll().get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// A stored string is true only if it parses as true, ignoring case; any other value, or a
		// missing one, is false.
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public static void clearPreference(Context context, String name) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Clears the default preferences and every file opened through this helper. */
	public static void clearAll(Context context) {
		clear(context);
		synchronized (opened) {
			// The set is iterated under its lock, so getInstance calls on other threads wait until
			// clearing finishes.
			for (String name : opened) {
				clearPreference(context, name);
			}
		}
	}

	public static void remove(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
	}

	public static void clear(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}
}
