/*
 * Starts three independent update checks for one activity: the app server's version check, the
 * market SDK's check and a review-state query. Each answer arrives in its own callback with no
 * fixed order. Results go to the "config" preferences as market_url and review_num, and either of
 * the two update checks may open a dialog. mIsVisible gates only the server check's dialog.
 */
package com.elvaren.dimo_story.http;

import android.app.Activity;
import android.util.Log;

import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.http.NetParmKey.Res_parm;
import com.elvaren.dimo_story.utils.MarketUpdateFrmUtil;
import com.elvaren.dimo_story.utils.UpdateFrmUtil;
import com.quaberen.autoupdatesdk.AppUpdateInfo;
import com.quaberen.autoupdatesdk.AppUpdateInfoForInstall;
import com.quaberen.autoupdatesdk.CPCheckUpdateCallback;
import com.quaberen.autoupdatesdk.UpdateCheck;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class checkVersion {
	private Activity mCtx = null;
	/**
	 * Only the server check reads this flag; when it is false, market_url is still saved but no
	 * dialog opens.
	 */
	protected boolean mIsVisible = true;
	private HttpInterfaceImpl httpf = null;

	public checkVersion(Activity context) {
		httpf = HttpInterfaceImpl.getInstance();
		mCtx = context;
	}

	// 检查版本
	public void checkFrmVersion() {

		// This value is sent to the server and also compared with the reply, so a dialog appears
		// only when the numbers differ, e.g. local 12 against newFrmVersion 13.
		final int oldVersion = Constants.getVersionCode(mCtx);

		httpf.checkVersionUpdate(oldVersion, new HttpCallBack() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					// result must be present whatever the code is; if it or marketUrl is missing,
					// the JSONException skips both the save and the dialog.
					JSONObject resultJsonObject = jsonObject
							.getJSONObject(Res_parm.RES_RESULT_KEY);
					String code = jsonObject.getString(Res_parm.RES_CODE_KEY);

					int newVersion = -1;

					if (code.equals("201")) {
						newVersion = resultJsonObject
								.getInt(Res_parm.RES_FRMVERSION_KEY);
					}

					String marketUrl = resultJsonObject
							.getString(Res_parm.RES_MARKET_URL_KEY);

					PreferenceHelper.write(mCtx, "config", "market_url",
							marketUrl);

					if (code.equals("201") && newVersion != oldVersion
							&& mIsVisible) {

						UpdateFrmUtil.showUpdateDialog(mCtx, newVersion);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}

		});

		// The market's own update check answers through MyCPCheckUpdateCallback.
		UpdateCheck.checkUpdate(mCtx, new MyCPCheckUpdateCallback());

		httpf.reviewVersion(oldVersion, new HttpCallBack() {
			@Override
			public void onSuccess(String s) {

				try {
					JSONObject jsonObject = new JSONObject(s);

					String code = jsonObject.getString(Res_parm.RES_CODE_KEY);

					int review = 0;

					// Any code other than "200", including "201", stores 0.
					if (code.equals("200")) {
						review = 1;
					}
					Log.v("bolin", "review  " + review);

					PreferenceHelper.write(mCtx, "config", "review_num", review);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Hands the market SDK's apk URL and version name to MarketUpdateFrmUtil, which opens its own
	 * dialog whatever the server check decided.
	 */
	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
		/**
		 * 有更新返回结果时回调此方法
		 * 
		 * @param updateInfo
		 *            获取更新的具体的info，为null时不处理
		 * @param promptInfo
		 *            安装相关的信息
		 */
		public void onCheckUpdateCallback(AppUpdateInfo updateInfo,

		AppUpdateInfoForInstall promptInfo) {
			if (updateInfo != null) {

				// 当前获取更新的版本大小
				updateInfo.getAppSize();

				// 当前获取更新的版本的名称
				updateInfo.getAppSname();

				// 当前获取更新的版本号
				String updateVersion = updateInfo.getAppVersionName();

				// 当前获取更新的apk下载路径
				String updateUrl = updateInfo.getAppUrl();

				// 当前获取更新的版本日志
				updateInfo.getAppChangeLog();

				MarketUpdateFrmUtil.showUpdateDialog(mCtx, updateUrl,
						updateVersion);

			}
		}
	}

}
