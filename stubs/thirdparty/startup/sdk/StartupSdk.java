// Stand-in for a start-up SDK called by MainActivity: it only logs each call.
package thirdparty.startup.sdk;

import android.content.Context;
import android.util.Log;

public class StartupSdk {
	private static final String TAG = "StartupSdk";

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void register(Context context) {
		Log.d(TAG, "register " + context.getPackageName());
	}

	public static void check(Context context) {
		Log.d(TAG, "check " + context.getPackageName());
	}
}
