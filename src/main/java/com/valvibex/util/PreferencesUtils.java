/*
 * Static helpers that read and write single keys in one private SharedPreferences file. The
 * getters fall back to null or 0 unless a default is passed.
 */
package com.valvibex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有设置保存在同一个SharedPreferences文件中
 */
public class PreferencesUtils {
	private static final String NAME = "valvibex";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so the calling thread waits until the file is saved.
	 */
	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		// A key stored under another type makes this throw ClassCastException instead of returning
		// the default.
		return get(context).getString(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return get(context).getInt(key, defaultValue);
	}

	/**
	 * 清空分店信息
	 */
	public static void putNullValue(Context context) {
		get(context).edit().putString("Branch_ID", "").putString("Branch_Name", "").commit();
	}
}
