/*
 * Static helpers that read and write typed values in one private SharedPreferences file named by
 * PREFS_NAME. Every write opens an editor and commits it synchronously. Getters return 0, 0L, 0.0,
 * null or false for absent keys. Doubles are stored as the long bit pattern of the value, and
 * string lists are spread across several keys.
 */
package com.quarolio.rpt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SimpleLocalStorage {
	/**
	 * This is public and not final, so changing it sends every later call in this class to another
	 * preferences file.
	 */
	public static String PREFS_NAME = "RPT";

	public static void putBoolean(Context ctx, String key, boolean value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);

		editor.commit();
	}

	public static void putString(Context ctx, String key, String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);

		editor.commit();
	}

	public static void putInt(Context ctx, String key, int value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);

		editor.commit();
	}

	public static void putLong(Context ctx, String key, long value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);

		editor.commit();
	}

	/**
	 * The double is kept as its 64-bit pattern under a long key, and getDouble turns it back into
	 * the same value. Reading that key with getLong yields the raw bits rather than the number.
	 */
	public static void putDouble(Context ctx, String key, double value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, Double.doubleToRawLongBits(value));

		editor.commit();
	}

	public static int getInt(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		int value = settings.getInt(key, 0);
		return value;
	}

	public static long getLong(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		long value = settings.getLong(key, 0);
		return value;
	}

	public static String getString(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String value = settings.getString(key, null);
		return value;
	}

	public static double getDouble(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// The default is the bit pattern of 0.0, so a missing key yields 0.0.
		double value = Double.longBitsToDouble(settings.getLong(key,
				Double.doubleToLongBits(0.0)));
		return value;
	}

	public static boolean getBoolean(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		boolean val = settings.getBoolean(key, false);
		return val;
	}

	/**
	 * Writes the size under key + "_size" and each element under key + "_" + index in one commit,
	 * and returns whether the commit succeeded. For key "ids" and ["a", "b"] this stores ids_size
	 * = 2, ids_0 = "a" and ids_1 = "b". A shorter list leaves higher-index entries in place, but
	 * loadArray reads only up to the stored size.
	 */
	public static boolean saveArray(Context ctx, String key,
			ArrayList<String> array) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key + "_size", array.size());
		for (int i = 0; i < array.size(); i++) {
			editor.remove(key + "_" + i);
			editor.putString(key + "_" + i, array.get(i));
		}
		return editor.commit();
	}

	/**
	 * With no stored size the list is empty, and an index with no string gives a null element.
	 */
	public static ArrayList<String> loadArray(Context ctx, String key) {
		ArrayList<String> array = new ArrayList<String>();
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		int size = prefs.getInt(key + "_size", 0);
		for (int i = 0; i < size; i++) {
			array.add(prefs.getString(key + "_" + i, null));
		}
		return array;
	}

	/**
	 * Removes every key in the file, including the entries of any saved list.
	 */
	public static void clearAll(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.clear();
		editor.commit();
	}

	/**
	 * For a list saved with saveArray, this removes only the exact key given, not its _size or
	 * indexed entries.
	 */
	public static void clearItem(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);

		editor.commit();
	}
}
