// Stand-in for the usage-statistics helper called by MainActivity: it only logs the start; nothing is sent.
package com.umeng.example.analytics;

import android.content.Context;
import android.util.Log;

public class MyUm {

	public static void ac(Context context) {
		Log.d("MyUm", "start " + context.getClass().getSimpleName());
	}
}
