// Stand-in for the social SDK's cache folder setting (the folder for its saved files).
package com.pelrevex.socialize.utils;

import android.os.Environment;

public class BitmapUtils {
	public static String PATH = Environment.getExternalStorageDirectory() + "/.socialize/";
}
