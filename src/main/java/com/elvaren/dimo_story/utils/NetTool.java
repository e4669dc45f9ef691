/*
 * Process-wide helper for checking network reachability and for a tablet-size test. init must run
 * before getInstance, because it stores both the ConnectivityManager-backed instance and the
 * context that isPad reads. If init was never called, getInstance only shows a toast and returns
 * null.
 */
package com.elvaren.dimo_story.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.kymjs.kjframe.ui.ViewInject;

public class NetTool {
	private ConnectivityManager connectivityManager = null;// 连接管理器
	private static NetTool NetToolinstance = null;

	private static Context mContext;

	private NetTool(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Each call replaces the instance and context, so the latest call wins.
	 */
	public static void init(Context ctx) {
		NetToolinstance = new NetTool(ctx);
		mContext = ctx;
	}

	public static NetTool getInstance() {
		if (NetToolinstance == null) {
			ViewInject.toast("NetTool 未初始化");
		}
		return NetToolinstance;
	}

	/**
	 * 
	 * @function 当前网络是否可用。
	 * @return
	 */
	public boolean isNetworkAvailable() {
		boolean ok = false;
		if (connectivityManager == null) {
			return ok;
		}
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		if (networkInfo != null && networkInfo.length > 0) {
			for (int i = 0; i < networkInfo.length; i++) {
				// One network in CONNECTED state is enough, and the loop stops at the first one
				// found. If none is connected, a toast is shown as well as returning false.
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					ok = true;
					break;
				}
			}
		}
		if (!ok)
			ViewInject.toast("网络未连接");
		return ok;
	}

	public boolean isPad() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// 屏幕宽度
		float screenWidth = display.getWidth();
		// 屏幕高度
		float screenHeight = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// 屏幕尺寸
		double screenSize = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2)
				+ Math.pow(dm.heightPixels / dm.ydpi, 2));
		// 长短边平方比不大于1.8则为Pad，横竖屏相同
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2), y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// x and y are the squared physical width and height in inches, so the result is the same
		// in either orientation. For example, 2.5 by 5 inches gives 6.25 and 25, a ratio of 4, so
		// not a pad. 6 by 8 inches gives 36 and 64, a ratio of about 1.78, so a pad.
		if (Math.max(x, y) / Math.min(x, y) <= 1.8) {
			return true;
		}

		return false;
	}
}
