// Stand-in for the market-update SDK's check: a newer version exists only if the system property autoupdate.versioncode names one.
package com.quaberen.autoupdatesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * The market is not asked. The property autoupdate.versioncode gives the market's version code;
 * autoupdate.url gives the new package's address (empty if unset).
 */
public class UpdateCheck {

	public static void checkUpdate(final Context context, final CPCheckUpdateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCheckUpdateCallback(newerVersion(context), null);
			}
		});
	}

	private static AppUpdateInfo newerVersion(Context context) {
		String market = System.getProperty("autoupdate.versioncode");
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int code = market == null ? -1 : Integer.parseInt(market.trim());
			if (code <= info.versionCode) {
				return null;
			}
			CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
			return new AppUpdateInfo(String.valueOf(label), String.valueOf(code),
					System.getProperty("autoupdate.url", ""), 0, "");
		} catch (Exception e) {
			return null;
		}
	}
}
