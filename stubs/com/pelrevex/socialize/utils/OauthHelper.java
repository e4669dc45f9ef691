// Stand-in for the social SDK's store of authorised accounts: the uid per platform, kept in preferences.
package com.pelrevex.socialize.utils;

import android.content.Context;

import com.pelrevex.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
	private static final String PREFS = "socialize_oauth";

	/** The uid authorised on the platform, or null if none. */
	public static String getUsid(Context context, SHARE_MEDIA platform) {
		if (platform == null) {
			return null;
		}
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(platform.toString(), null);
	}

	public static void setUsid(Context context, SHARE_MEDIA platform, String uid) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(platform.toString(), uid).commit();
	}
}
