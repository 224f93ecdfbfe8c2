/*
 * Wraps reads and writes of one private SharedPreferences file so every caller shares the same
 * keys. Writes use commit, which writes to disk synchronously on the calling thread.
 */
package com.pelvinor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的所有配置存在同一个 SharedPreferences 文件中
 */
public class PreferenceUtil {

	private static final String NAME = "xiantao_config";

	private static SharedPreferences get(Context context) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putPreference(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static void putPreference(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 没有该项时返回 ""
	 */
	public static String getPreference(Context context, String key) {
		return get(context).getString(key, "");
	}

	public static String getPreference(Context context, String key, String def) {
		return get(context).getString(key, def);
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean def) {
		// A key that was stored as a string makes getBoolean throw ClassCastException rather than
		// return def.
		return get(context).getBoolean(key, def);
	}
}
