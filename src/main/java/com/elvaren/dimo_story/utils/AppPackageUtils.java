package com.elvaren.dimo_story.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * 安装应用
 */
public class AppPackageUtils {

	/**
	 * Opens the system installer for the APK at apkPath. NEW_TASK lets a non-activity context
	 * start it.
	 */
	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("AppPackageUtils", "no installer for " + apkPath, e);
		}
	}
}
