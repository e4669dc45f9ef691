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
			final String akpVersionName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\u00b0\u6c7e\ufffd\ufffd\ufffd\u01f7\ufffd\ufffd\ufffd");
		builder.setCancelable(false);
		builder.setNegativeButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateFrm(context, appUrl, akpVersionName);
			}
		});
		builder.create();
		builder.show();
	}

	private static void updateFrm(final Context context, final String appUrl,
			final String akpVersionName) {
		final ProgressDialog m_pDialog = new ProgressDialog(context);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_pDialog.setTitle("\ufffd\ufffd\u02be");
		m_pDialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\u053a\ufffd...");
		m_pDialog.setCancelable(false);
		m_pDialog.show();

		KJHttp kjh = new KJHttp();
		HttpCallBack callBack = new HttpCallBack() {
			@Override
			public void onSuccess(byte[] t) {
				super.onSuccess(t);
				ViewInject.toast("\ufffd\ufffd\ufffd\u0633\u0279\ufffd");
				AppPackageUtils.installApp(context, Constants.S_APK_PATH
						+ "frm_" + akpVersionName + ".apk");
				m_pDialog.dismiss();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i("fang", "fram fail==>" + strMsg);
				if (strMsg.contains("The Content-Range Header is invalid Assume")
						|| strMsg
								.contains("Download temporary file was invalid!")) {
				} else {
					if (null != m_pDialog && m_pDialog.isShowing()) {
						m_pDialog.dismiss();
					}
					ViewInject.toast("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd,\u052d\ufffd\ufffd\ufffd\u01e3\ufffd " + strMsg);
				}
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				m_pDialog.setMax((int) count);
				m_pDialog.setProgress((int) current);
			}
		};
		kjh.download(Constants.S_APK_PATH + "frm_" + akpVersionName + ".apk",
				appUrl, callBack);
	}
}
