package com.elvaren.dimo_story.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags kept in the "config" preferences.
 */
public class DataStorage {

	private SharedPreferences sp;

	public DataStorage(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * A flag never written reads false.
	 */
	public boolean getbooldata(String key) {
		return sp.getBoolean(key, false);
	}

	public void inputdata(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
