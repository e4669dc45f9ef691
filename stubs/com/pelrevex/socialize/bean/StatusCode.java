// Stand-in for the social SDK's status codes: shows a failed status to the user.
package com.pelrevex.socialize.bean;

import android.content.Context;
import android.widget.Toast;

public class StatusCode {
	public static void showErrMsg(Context context, int status, String message) {
		if (status != 200) {
			Toast.makeText(context, message != null ? message : "错误码: " + status,
					Toast.LENGTH_SHORT).show();
		}
	}
}
