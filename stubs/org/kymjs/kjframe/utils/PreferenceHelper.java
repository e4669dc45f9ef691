// Stand-in for the KJFrame library's preference helper: values in the private SharedPreferences file named by the caller.
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	private static SharedPreferences prefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void write(Context context, String fileName, String key, String value) {
		prefs(context, fileName).edit().putString(key, value).apply();
	}

	public static void write(Context context, String fileName, String key, int value) {
		prefs(context, fileName).edit().putInt(key, value).apply();
	}

	public static void write(Context context, String fileName, String key, boolean value) {
		prefs(context, fileName).edit().putBoolean(key, value).apply();
	}

	/** null when not set. */
	public static String readString(Context context, String fileName, String key) {
		return prefs(context, fileName).getString(key, null);
	}

	/** 0 when not set. */
	public static int readInt(Context context, String fileName, String key) {
		return prefs(context, fileName).getInt(key, 0);
	}

	/** false when not set. */
	public static boolean readBoolean(Context context, String fileName, String key) {
		return prefs(context, fileName).getBoolean(key, false);
	}
}
