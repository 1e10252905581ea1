/*
 * Stores and reads strings and booleans in the private preferences file "config". The
 * SharedPreferences handle is cached in a static field the first time any method runs, using that
 * call's context; later contexts are ignored. A missing string comes back as null and a missing
 * boolean as false.
 */
package com.daltedor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	/**
	 * Shared by all four methods; it stays null until the first call.
	 */
	private static SharedPreferences Sp;
	private static String SP_NAME = "config";

	public static void saveString(Context context, String Key, String value) {
		if (Sp == null) {
			Sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// commit() writes synchronously before returning, and its success result is discarded.
		Sp.edit().putString(Key, value).commit();
	}

	public static String getString(Context context, String Key) {
		if (Sp == null) {
			Sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Null when the key was never saved.
		return Sp.getString(Key, null);
	}
	public static void saveBoolean(Context context,String Key,boolean value){
		if (Sp == null) {
			Sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Sp.edit().putBoolean(Key, value).commit();
	}
	public static boolean getBoolean(Context context, String Key) {
		if (Sp == null) {
			Sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// A key that was never saved and a saved false both read as false.
		return Sp.getBoolean(Key, false);
	}
}
