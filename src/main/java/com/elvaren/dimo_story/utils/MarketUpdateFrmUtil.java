/*
 * Asks the user to confirm an update, then downloads an APK and hands it to the installer. The
 * dialog's positive button calls updateFrm, which shows a progress dialog and starts a KJHttp
 * download. The download callback updates the progress bar as data arrives. On success it installs
 * the file from the same path it downloaded to; on failure it dismisses the dialog and toasts the
 * error message.
 */
package com.elvaren.dimo_story.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.elvaren.dimo_story.Constants;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

public class MarketUpdateFrmUtil {

	public static void showUpdateDialog(final Context context, final String appUrl,
			final String apkVersionName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("发现新版本，是否升级？");
		// Not cancelable, so the back key cannot close it and the user must choose one of the two
		// buttons.
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateFrm(context, appUrl, apkVersionName);
			}
		});
		builder.create();
		builder.show();
	}

	private static void updateFrm(final Context context, final String appUrl,
			final String apkVersionName) {
		final ProgressDialog m_pDialog = new ProgressDialog(context);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_pDialog.setTitle("提示");
		m_pDialog.setMessage("下载中，请稍后...");
		// The progress dialog can only close through one of the download callbacks below.
		m_pDialog.setCancelable(false);
		m_pDialog.show();

		KJHttp kjh = new KJHttp();
		HttpCallBack callBack = new HttpCallBack() {
			@Override
			public void onSuccess(byte[] t) {
				super.onSuccess(t);
				ViewInject.toast("下载成功");
				// This path must match the download target given to kjh.download. For example,
				// version "1.2" gives S_APK_PATH + "frm_1.2.apk" in both places.
				AppPackageUtils.installApp(context, Constants.S_APK_PATH
						+ "frm_" + apkVersionName + ".apk");
				m_pDialog.dismiss();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i("fang", "fram fail==>" + strMsg);
				if (null != m_pDialog && m_pDialog.isShowing()) {
					m_pDialog.dismiss();
				}
				ViewInject.toast("下载失败,原因是： " + strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// The max is reset on every progress callback, so the bar scales to whatever total
				// the callback reports.
				m_pDialog.setMax((int) count);
				m_pDialog.setProgress((int) current);
			}
		};
		kjh.download(Constants.S_APK_PATH + "frm_" + apkVersionName + ".apk",
				appUrl, callBack);
	}
}
