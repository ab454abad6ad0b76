/*
 * Static wrapper around one private preferences file. init must run first, as
 * MainApplication.onCreate does, or every call throws NullPointerException. Missing keys read as
 * false, 0 or the given default.
 */
package com.dratelor.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储
 */
public class MySharedPreference {
	private static SharedPreferences sharedPreferences;

	public static void init(Context context) {
		sharedPreferences = context.getSharedPreferences("JVCONFIG",
				Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public static int getInt(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	/* 没有值时返回"" */
	public static String getString(String key) {
		return sharedPreferences.getString(key, "");
	}

	public static long getLong(String key, long defaultValue) {
		return sharedPreferences.getLong(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value) {
		// commit writes to disk before returning, so a value is stored once the call ends, at the
		// cost of blocking the calling thread.
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public static void putLong(String key, long value) {
		sharedPreferences.edit().putLong(key, value).commit();
	}

	public static void putString(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}
}
